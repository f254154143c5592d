/*
 * Revalidates special offers: adds the basket's promo offers, applies the valid automatic ones,
 * prunes unavailable offers and items, then reports the valid set.
 */
package app.offers

import com.foodsoul.data.dto.specialOffers.SpecialOffer

internal class SpecialOffersRefresher(
    private val offers: MutableList<SpecialOffer>,
    private val offerApplier: OfferApplier,
    private val callbackKey: String
) : () -> Unit {
    override fun invoke() {
        offers.addAll(offerApplier.basket.getActivePromoOffers(false))
        // Keep only the offers that currently have no error
        val activeOffers = offers.filter { offerApplier.checkOffer(it) == null }
        offerApplier.basket.setOffers(activeOffers.filter { it.isAutomatic })
        offerApplier.removeUnavailableOffers()
        offerApplier.basket.removeUnavailableItems(offerApplier.context, offerApplier)
        offerApplier.basket.updateAvailableOffers(offerApplier, activeOffers)
        // Removing the callback before invoking it runs each key's callback at most once; if
        // nothing is stored under the key, nothing is reported.
        val callback = offerApplier.pendingCallbacks.remove(callbackKey)
        callback?.invoke(activeOffers)
    }
}
