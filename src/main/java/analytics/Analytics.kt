/*
 * Each method sends one named event through the shared AnalyticsTracker instance, with string
 * parameters where given. Numeric prices are converted with toString, so a cost of 12.5 is sent as
 * "12.5".
 */
package analytics

import events.AnalyticsEvent

/**
 * События меню и корзины для систем аналитики
 */
object Analytics {

    fun trackAddToCart(price: String, currency: String) =
        track("add_to_cart", mapOf("price" to price, "currency" to currency))

    fun trackRemoveFromCart() = track("remove_from_cart")

    fun trackFavoriteAdd(cost: Double) = track("add_to_wishlist", mapOf("price" to cost.toString()))

    fun trackFavoriteToggle() = track("remove_from_wishlist")

    fun trackModifierAdded() = track("modifier_added")

    fun trackModifierRemoved() = track("modifier_removed")

    fun onPullToRefresh() = track("pull_to_refresh")

    private fun track(name: String, params: Map<String, String> = emptyMap()) =
        AnalyticsTracker.getInstance().trackEvent(AnalyticsEvent(name, params))
}
