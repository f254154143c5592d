/*
 * Inflates five text rows and fills each from a HeaderMenuModel field through a string resource
 * template, shown or hidden by the matching flag in the model.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.menu.HeaderMenuModel
import app.util.formatCurrency
import app.util.getStringOrEmpty
import app.util.updateVisibility
import ru.FoodSoul.KrasnodarNet.R

/**
 * Условия заказа: минимальная сумма, время и стоимость доставки, сумма бесплатной доставки
 */
class HeaderMenuView(context: Context) : LinearLayout(context) {

    private val methodView: TextView
    private val minSumView: TextView
    private val timeView: TextView
    private val deliveryCostView: TextView
    private val freeDeliveryView: TextView

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.custom_header_menu, this)
        methodView = findViewById(R.id.headerMenuMethod)
        minSumView = findViewById(R.id.headerMenuMinSum)
        timeView = findViewById(R.id.headerMenuTime)
        deliveryCostView = findViewById(R.id.headerMenuDeliveryCost)
        freeDeliveryView = findViewById(R.id.headerMenuFreeDelivery)
    }

    fun bind(model: HeaderMenuModel) {
        // The method row is always visible and reads either pickup or delivery.
        methodView.text = getStringOrEmpty(if (model.isPickup) R.string.menu_pickup else R.string.menu_delivery)
        // minSum and minSumFreeDelivery are formatted as currency here; time and deliveryCost
        // arrive in the model already as strings.
        minSumView.text = getStringOrEmpty(R.string.header_menu_min_sum).format(model.minSum.formatCurrency())
        // Hidden when the minimum sum is zero or less.
        minSumView.updateVisibility(model.minSum > 0)
        timeView.text = getStringOrEmpty(R.string.header_menu_time).format(model.time)
        timeView.updateVisibility(model.isShowTime)
        deliveryCostView.text = getStringOrEmpty(R.string.header_menu_delivery_cost).format(model.deliveryCost)
        deliveryCostView.updateVisibility(model.isShowingDeliveryCost)
        freeDeliveryView.text = getStringOrEmpty(R.string.header_menu_free_delivery).format(model.minSumFreeDelivery.formatCurrency())
        freeDeliveryView.updateVisibility(model.isShowingMinFDeliveryCost)
    }
}
