/*
 * Serializable payment method whose type defaults to offline, with a Google Pay check.
 */
package com.foodsoul.data.dto.payment

import java.io.Serializable

/**
 * Способ оплаты
 */
class Payment(
    val id: Int = 0,
    val name: String? = null,
    val type: PaymentType = PaymentType.OFFLINE
) : Serializable {

    val isGooglePay: Boolean
        get() = type == PaymentType.GOOGLE_PAY
}
