/*
 * Flags special offers with an online error by running up to three server checks in sequence
 * (reuse, then birthday, then first purchase), each started from the callback of the previous one.
 * The busy flag and callback queue live in the companion, so only one pass runs at a time across
 * every OfferChecker. Callers that arrive during a pass queue their callbacks, and flushPending
 * releases them all when the pass ends.
 */
package app.offers

import app.command.OffersIdsCommand
import app.observer.CallbackObserver
import app.prefs.UserPrefs
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.OffersIdsResponse
import network.RequestManager

class OfferChecker(
    private val asyncManager: RequestManager,
) {

    /**
     * This state is shared by all instances, not held per object.
     */
    companion object {
        private var checking = false
        private val pendingCallbacks = ArrayList<() -> Unit>()
    }

    /**
     * Sends the ids under the given action, and on success assigns offerError to offers whose
     * returned status is anything but the string "true". For example, a reply of ("5", "false")
     * marks offer 5. The callback runs on error, on success and when the list is empty, so the
     * chain always moves on.
     */
    private fun requestCheck(
        action: String,
        offerError: SpecialOfferError,
        offersForMap: List<SpecialOffer>,
        callback: () -> Unit,
    ) {
        val ids = ArrayList<String>(offersForMap.map { it.id })
        if (ids.isEmpty()) {
            callback()
            return
        }
        val command = OffersIdsCommand(action, ids)
        val observer = CallbackObserver<OffersIdsResponse>()
        observer.setOnError {
            callback()
        }
        observer.setOnSuccess {
            val array = it.array
            if (!array.isNullOrEmpty()) {
                for ((id, status) in array) {
                    var statusAction = true
                    if (status != "true") statusAction = false

                    for (s in offersForMap) {
                        // Because of the break, only the first offer with a matching id is marked
                        // when ids repeat.
                        if (s.id != id || statusAction) continue
                        s.onlineOfferError = offerError
                        break
                    }
                }
            }
            callback()
        }
        asyncManager.executeRequest(command, observer)
    }

    fun checkOffers(
        offers: List<SpecialOffer>,
        globalCallback: (() -> Unit)?,
    ) {
        if (offers.isEmpty()) {
            globalCallback?.invoke()
            return
        }
        // A caller arriving mid-pass only queues its callback, which then fires when the current
        // pass flushes, whatever offers it brought.
        if (checking) {
            globalCallback?.let { pendingCallbacks.add(it) }
            return
        }
        checking = true
        globalCallback?.let { pendingCallbacks.add(it) }
        val newOffers = ArrayList<SpecialOffer>()
        for (offer in offers) {
            // Offers already apiChecked are skipped and keep their earlier error, while offers
            // that need no check are reset to NONE.
            if (offer.isNeedToApiCheck) {
                if (offer.apiChecked) continue else newOffers.add(offer)
            } else {
                offer.onlineOfferError = SpecialOfferError.NONE
            }
        }
        if (newOffers.isEmpty()) {
            flushPending()
            return
        }

        // Despite the name, this holds the offers whose reuse flag is false, and only those go to
        // check_reuse.
        val reuseSpecialOffers = ArrayList<SpecialOffer>()
        for (s in newOffers)
            if (!s.reuse) reuseSpecialOffers.add(s)

        // Checks run one after another: reuse, then birthday, then first purchase.
        requestCheck("check_reuse", SpecialOfferError.PROMO_REUSE, reuseSpecialOffers) {
            val offersBirthDate = ArrayList<SpecialOffer>()
            for (s in newOffers) {
                if (!s.useOnlyBirthday) continue
                val client = UserPrefs.getClient()
                val dateOfBirth = client?.dateOfBirth
                // Without a birth date or session id, the offer is marked BIRTHDAY locally and
                // never sent to the server.
                if (dateOfBirth.isNullOrEmpty() || UserPrefs.getSessionId().isNullOrEmpty())
                    s.onlineOfferError = SpecialOfferError.BIRTHDAY
                else
                    offersBirthDate.add(s)
            }

            requestCheck("check_birthday", SpecialOfferError.BIRTHDAY, offersBirthDate) {
                val firstOffers = ArrayList<SpecialOffer>()
                for (s in newOffers) {
                    if (!s.firstPurchaseEnabled) continue
                    firstOffers.add(s)
                }

                requestCheck(
                    "check_first_purchase",
                    SpecialOfferError.FIRST_PURCHASE,
                    firstOffers
                ) {
                    for (offer in newOffers) {
                        // A null error becomes NONE, and setting apiChecked makes later passes
                        // skip these offers.
                        val onlineOfferError = offer.onlineOfferError ?: SpecialOfferError.NONE
                        offer.apiChecked = true
                        offer.onlineOfferError = onlineOfferError
                    }
                    flushPending()
                }
            }
        }
    }

    private fun flushPending() {
        // The queue is copied and cleared, and checking is reset, before any callback runs, so a
        // callback that calls checkOffers starts a new pass instead of joining the list being
        // iterated.
        val copy = ArrayList(pendingCallbacks)
        pendingCallbacks.clear()
        checking = false
        for (callback in copy) {
            callback.invoke()
        }
    }

    fun reset() {
        // Queued callbacks are dropped here without being invoked.
        asyncManager.clearDisposables()
        checking = false
        pendingCallbacks.clear()
    }
}
