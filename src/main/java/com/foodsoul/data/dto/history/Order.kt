package com.foodsoul.data.dto.history

import com.foodsoul.data.dto.payment.UrlBack
import java.util.Date

/**
 * Заказ из истории
 */
class Order(
    val id: String = "",
    val number: String? = null,
    val status: String? = null,
    val date: Date? = null,
    val sumToPay: Double = 0.0,
    val cart: CartOrder? = null,
    /** Страница оплаты заказа, ожидающего оплаты на сайте */
    val urlBack: UrlBack? = null
)
