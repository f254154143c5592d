/*
 * Each method sends one named event through the shared AnalyticsTracker instance. trackPurchase
 * sends its Double price via toString, so 450 arrives as "450.0", next to the currency code as
 * given.
 */
package analytics

import events.AnalyticsEvent

/**
 * События оформления заказа для систем аналитики: отправка, повтор после ошибки сети и покупка
 */
object CheckoutTracker {

    fun startOrderTracking() = track("checkout_order_start")

    fun startWebOrderTracking() = track("checkout_web_order_start")

    fun stopOrderTracking() = track("checkout_order_failed")

    fun retryTracking() = track("checkout_order_retry")

    fun trackPurchase(price: Double, currencyCode: String) =
        track("purchase", mapOf("value" to price.toString(), "currency" to currencyCode))

    private fun track(name: String, params: Map<String, String> = emptyMap()) =
        AnalyticsTracker.getInstance().trackEvent(AnalyticsEvent(name, params))
}
