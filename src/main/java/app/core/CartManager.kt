/*
 * Keeps the cart state in memory: the cart lines, the branch offers, the promo offers the user
 * added, the free-item offers still open to claim, and the bonus amount to pay. Most mutating
 * calls end in scheduleNotify, which posts one delayed runnable on the main looper, so a burst of
 * changes reaches the listeners as a single onUpdate. syncWithBranch checks the lines against
 * fresh branch data through validateCart, then drops invisible offers. Lines are matched in
 * different ways: diffId for increment, decrement and remove, parameter sameness for food adds,
 * isClone for cart items, and timestampCreate for updateItem.
 */
package app.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.cart.CartItemResolver
import app.dialog.addOkButton
import app.offers.OfferApplier
import app.util.getStringOrEmpty
import app.util.showSingleTimeDialog
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import ru.FoodSoul.KrasnodarNet.R
import java.io.Serializable

class CartManager : Serializable {

    /* ---------------- основные коллекции ---------------- */
    var cartItems: MutableList<CartItem> = ArrayList()
        private set
    /**
     * Branch offers, replaced wholesale by setOffers and pruned by removeInvisibleOffers.
     */
    private val offers: MutableList<SpecialOffer> = ArrayList()
    /**
     * Promo offers, unique by id through addPromoOffer; only those with offerPromoWork set count
     * in getAllOffers.
     */
    private val promoOffers: MutableList<SpecialOffer> = ArrayList()
    /**
     * Rebuilt by updateAvailableOffers and returned to callers as the live list.
     */
    private val availableOffers: MutableList<SpecialOffer> = ArrayList()

    /* ---------------- служебные поля --------------------- */
    private val updateListeners = ArrayList<CartListener>()
    /**
     * Changed only through setBonusesToPay, and not reset by clearAll.
     */
    var bonusesToPay = 0.0
        private set

    private val handler = Handler(Looper.getMainLooper())
    private val notifyRunnable = Runnable { notifyListeners(this) }
    /**
     * Debounce window in milliseconds: three adds within 50 ms produce one onUpdate call.
     */
    private val baseDelay = 50L

    /* ---------------- вспомогательные ------------------- */
    private fun allItemsFree(): Boolean = cartItems.all { it.isFreeItem }

    private fun scheduleNotify() {
        // Passing null clears every pending post on this handler, so only the newest scheduled
        // notify survives.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(notifyRunnable, baseDelay)
    }

    private fun notifyListeners(cartManager: CartManager) {
        cartManager.updateListeners.forEach { it.onUpdate() }
    }

    // true, если хотя бы одно невидимое предложение было удалено
    private fun removeInvisibleOffers(): Boolean {
        // Invisible offers become null and are filtered out; with five offers of which two are
        // invisible, m.size is 5 and offers.size is 3, so the result is true.
        val m = offers
            .map { offer ->
                if (offer.isItVisible()) offer else null
            }
        offers.clear()
        offers.addAll(m.filterNotNull())
        return m.size != offers.size
    }

    /* ---------------- внутренняя логика корзины --------- */
    private fun addFoodParameters(food: Food) {
        val count = food.parameterCount
        // A parameter count of zero means nothing was requested, so the cart is left unchanged.
        if (count == 0) return

        // Merges into the paid line with the same parameter, capped at 99: an existing 95 plus 7
        // gives 99, not 102.
        val same = findItemByParameter(food)
        if (same != null) {
            // количество ограничено 99
            same.count =
                if (same.count + count <= 99) same.count + count else 99
        } else {
            // The creation timestamp later serves as the line's identity in updateItem; offers are
            // reset and then copied from the chosen parameter.
            val item = CartItem(food, food.chosenParameter, count).apply {
                timestampCreate = System.currentTimeMillis()
                clearItemOffers()
                food.chosenParameter.specialOffers.forEach { addSpecialOffers(it) }
            }
            cartItems += item
        }
        // Resets the count on the Food once it has been put into the cart.
        food.clearParameterCount()
        scheduleNotify()
    }

    private fun clearOffersIfFree() {
        // With no lines, or only free lines, left, clearAll drops the free lines together with all
        // offers.
        if (cartItems.isEmpty() || allItemsFree()) clearAll()
        scheduleNotify()
    }

    private fun findSameItem(cart: CartItem): CartItem? =
        cartItems.firstOrNull { cart.isClone(it) }

    private fun findItemByParameter(food: Food): CartItem? =
        cartItems.firstOrNull { food.chosenParameter.sameWithParameter(it.chosenParameter) && !it.isFreeItem }

    /* ---------------- публичное API --------------------- */
    fun incrementItem(item: CartItem) {
        // Free lines cannot be incremented.
        if (item.isFreeItem) return

        // Matching by diffId lets callers pass a copy rather than the stored instance.
        cartItems.find { item.diffId == it.diffId }?.run {
            incCount()
            scheduleNotify()
        }
    }

    /**
     * Replaces the lines only; offers and bonuses stay as they were. A null item list gives an
     * empty cart.
     */
    fun restoreFrom(basketCache: BasketCache) {
        cartItems.clear()
        cartItems.addAll(basketCache.items.orEmpty())
        scheduleNotify()
    }

    val isEmpty: Boolean get() = cartItems.isEmpty()

    fun removeItem(item: CartItem) {
        // Removal uses equality; if the rest is empty or all free, everything is cleared.
        cartItems.remove(item)
        if (cartItems.isEmpty() || allItemsFree()) clearAll()
        scheduleNotify()
    }

    fun removeItemByDiffId(item: CartItem) {
        cartItems.find { item.diffId == it.diffId }?.run {
            removeItem(this)
            clearOffersIfFree()
        }
    }

    fun removeOfferForItem(cartItem: CartItem) {
        // Drops only the first promo offer whose action ids include this line's parameter, and
        // sends no notify.
        promoOffers
            .firstOrNull { it.itemsActionIds.contains(cartItem.parameterId) }
            ?.let { promoOffers.remove(it) }
    }

    fun removeOffer(offer: SpecialOffer) {
        // Listeners are notified only when an offer with that id was really removed.
        if (promoOffers.removeAll { it.id == offer.id }) scheduleNotify()
    }

    fun removeUpdateListener(updateListener: CartListener) {
        updateListeners.remove(updateListener)
    }

    /**
     * Replaces the branch offers without notifying.
     */
    fun setOffers(offers: List<SpecialOffer>) {
        this.offers.clear()
        this.offers.addAll(offers)
    }

    fun setBonusesToPay(bonusesToPay: Double, notify: Boolean) {
        this.bonusesToPay = bonusesToPay
        if (notify) scheduleNotify()
    }

    fun updateAvailableOffers(offerManager: OfferApplier, offers: List<SpecialOffer>) {
        // Keeps free-item offers that are visible, either automatic or unlocked by an entered
        // promo code, and not yet satisfied according to offerManager.
        val m = offers
            .filter {
                it.isFreeItemType
                        && it.isItVisible()
                        && (it.isAutomatic || hasPromoCode(it.promoCode))
                        && !offerManager.isFreeItemSatisfied(it)
            }
        availableOffers.clear()
        availableOffers.addAll(m)
    }


    /**
     * Returns true when lines changed or invisible offers were dropped. A second scheduleNotify
     * only replaces the post that validateCart already queued.
     */
    fun syncWithBranch(context: Context, response: BranchDataResponse): Boolean {
        var need = false
        if (validateCart(context, response)) {
            context.showSingleTimeDialog(R.string.basket_items_changed) {
                addOkButton { }
            }
            need = true
        }
        if (removeInvisibleOffers()) {
            need = true
        }
        if (need)
            scheduleNotify()
        return need
    }

    fun validateCart(context: Context, response: BranchDataResponse): Boolean {
        var changed = false
        // A list iterator is used so lines can be replaced with set and removed in place while
        // walking the list.
        val iterator = cartItems.listIterator()

        while (iterator.hasNext()) {
            val cartItem = iterator.next()
            // The item list to search is picked by whether the line is free.
            val foods = response.getItems(!cartItem.isFreeItem)
            var resolvedFood: Food? = null

            // Every food and parameter is scanned, so if several parameters match, the last match
            // becomes resolvedFood.
            foods?.forEach { food ->
                food.parameters?.forEach { parameter ->
                    if (parameter.parameterId == cartItem.parameterId) {
                        val clonedFood = food.clone()
                        resolvedFood = clonedFood
                        clonedFood.chosenParameter = parameter.clone()
                        // The clone carries over the line's count so the rebuilt line keeps the
                        // quantity.
                        clonedFood.chosenParameter.itemCount = cartItem.chosenParameter.count

                        // Lines are rebuilt only from live data, not cached data, and are replaced
                        // only when the rebuilt line differs.
                        if (!response.isCache) {
                            CartItemResolver.rebuildCartItem(
                                cartItem,
                                clonedFood,
                                cartItem.count,
                                response
                            )?.takeIf { !CartItemResolver.isSameCartItem(cartItem, it) }
                                ?.also { updated ->
                                    iterator.set(updated)
                                    context.showSingleTimeDialog(R.string.one_or_more_items_are_changed) {
                                        addOkButton { }
                                    }
                                }
                        }
                    }
                }
            }
            // Because || short-circuits, the !! below is reached only when a food was found. Free
            // lines survive being unpublished.
            var needRemove = resolvedFood == null
            needRemove = needRemove || !(resolvedFood!!.isPublished || cartItem.isFreeItem)

            needRemove = needRemove || CartItemResolver.hasInvalidModifiers(
                resolvedFood!!.chosenParameter,
                cartItem.chosenParameter.categoryModifiers?.flatMap { it.modifiers.orEmpty() }
            )

            if (needRemove) {
                // The linked promo offer is dropped before the line itself is removed.
                removeOfferForItem(cartItem)
                iterator.remove()
                changed = true
            }
        }

        if (changed) scheduleNotify()
        return changed
    }


    fun updatePromoWorkState(workPromoOffers: List<SpecialOffer>) {
        // Marks each promo offer as working only if its id appears in workPromoOffers; no notify
        // is sent.
        promoOffers.forEach { po ->
            val state: Boolean = workPromoOffers.any { it.id == po.id }
            po.setOfferPromoWork(state)
        }
    }

    fun addFood(food: Food?, withSummation: Boolean = false) {
        // A null food is ignored.
        if (food == null) return

        // элемент с модификаторами
        if (food.isChosenParameterWithModifiers) {
            addFoodParameters(food)
            return
        }

        val same = cartItems.firstOrNull {
            food.chosenParameter.sameWithParameter(it.chosenParameter) && !it.isFreeItem
        }

        // For a line that exists, 0 removes it; otherwise with an existing 2 and a request of 3,
        // summation gives 5 and the default gives 3.
        val requested = food.parameterCount
        if (same == null) {
            val item = CartItem(food, food.chosenParameter, requested).apply {
                timestampCreate = System.currentTimeMillis()
                clearItemOffers()
                food.chosenParameter.specialOffers.forEach(::addSpecialOffers)
            }
            cartItems += item
        } else {
            when {
                requested == 0 -> cartItems.remove(same)
                withSummation -> same.count += requested
                else -> same.count = requested
            }
        }
        scheduleNotify()
    }

    fun addCartItem(item: CartItem) {
        // The new timestamp is set before the clone lookup; a matching line only grows by this
        // count, with no 99 cap.
        item.timestampCreate = System.currentTimeMillis()
        val cartItem = findSameItem(item)
        if (cartItem == null) {
            cartItems.add(item)
        } else {
            cartItem.count += item.count
        }
        scheduleNotify()
    }

    // Позиция, изменённая на экране модификаторов, заменяет свою строку корзины; подарок с модификаторами добавляется
    fun updateItem(item: CartItem) {
        // A fallback through addCartItem gives the item a new timestamp.
        val index = cartItems.indexOfFirst { it.timestampCreate == item.timestampCreate }
        if (index == -1) {
            addCartItem(item)
            return
        }
        cartItems[index] = item
        scheduleNotify()
    }

    fun updateOffer(offer: SpecialOffer, updated: SpecialOffer) {
        // Offers with unknown ids are ignored; a match is swapped in at the same position.
        val index = promoOffers.indexOfFirst { it.id == offer.id }
        if (index == -1) return
        promoOffers[index] = updated
        scheduleNotify()
    }

    fun addPromoOffer(offer: SpecialOffer) {
        // Non-promo offers and ids already present are ignored.
        if (!offer.isPromo) return
        if (promoOffers.any { it.id == offer.id }) return
        promoOffers.add(offer)
        scheduleNotify()
    }

    /* ---------------- листенеры ------------------------ */
    interface CartListener {
        fun onUpdate()
    }

    fun addUpdateListener(updateListener: CartListener) {
        // Duplicates are detected by equality, so each listener is called once per notify.
        if (updateListeners.contains(updateListener)) return
        updateListeners += updateListener
    }


    fun removeUnavailableItems(context: Context, offerManager: OfferApplier) {
        // Covers branch offers plus working promo offers only.
        val actualFreeOffers = this.getAllOffers()
            .filter { it.isFreeItemType }

        val freeCartItems = cartItems.filter { it.isFreeItem }
        // Returns early when there are no free offers and no free lines.
        if (actualFreeOffers.isEmpty() && freeCartItems.isEmpty()) return

        val iterator = cartItems.iterator()
        while (iterator.hasNext()) {
            val cartItem = iterator.next()
            if (cartItem.isFreeItem) {
                // A free line whose offer is gone is removed and a short toast is shown.
                val offer = actualFreeOffers.firstOrNull { it.id == cartItem.offerId }
                if (offer == null) {
                    iterator.remove()
                    Toast.makeText(context, getStringOrEmpty(R.string.basket_items_changed), Toast.LENGTH_SHORT).show()
                } else {
                    val maxCount = offerManager.getFreeItemCount(offer)
                    // The total is recounted on each pass, so with a maximum of 1 and two lines of
                    // 1, the first line is removed (2 > 1) and the second is kept (1).
                    val currentCount = cartItems.filter { it.offerId == offer.id }.sumOf { it.count }
                    if (currentCount > maxCount) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    /* ---------------- очистка ---------------------------- */
    fun clearAll(afterSendOffer: Boolean = false) {
        // Clears all four lists; listeners and bonusesToPay stay.
        cartItems.clear()
        offers.clear()
        promoOffers.clear()
        availableOffers.clear()
        scheduleNotify()
    }

    fun decrementItem(item: CartItem) {
        cartItems.find { item.diffId == it.diffId }?.run {
            decCount()
            // A line is removed once its count reaches zero or less.
            if (this.count <= 0) removeItem(this) else clearOffersIfFree()
        }
    }

    fun decrementParameter(parameterId: Int) {
        // Only touches a line without modifiers.
        val same = cartItems.find {
            it.parameterId == parameterId && it.chosenParameter.modifiersCount == 0
        } ?: return
        same.decCount()
        if (same.count <= 0) removeItem(same)
        scheduleNotify()
    }

    /* ---------------- геттеры ---------------------------- */
    fun snapshot(): BasketCache = BasketCache(cartItems)

    /**
     * Includes the quantities of free lines.
     */
    fun getTotalCount(): Int = cartItems.sumOf { it.count }

    /**
     * Counts only the first line without modifiers, and free lines report 0.
     */
    fun getCountForParameter(parameterId: Int): Int {
        return cartItems.find {
            it.parameterId == parameterId && it.chosenParameter.modifiersCount == 0
        }?.let { if (it.isFreeItem) 0 else it.count } ?: 0
    }

    fun getAvailableOffers(): MutableList<SpecialOffer> {
        return availableOffers
    }

    fun getAllOffers(): List<SpecialOffer> {
        // Returns a new list: branch offers first, then the working promo offers.
        return offers + getActivePromoOffers()
    }

    fun getPromoOffers(): MutableList<SpecialOffer> {
        return promoOffers
    }

    /**
     * By default only offers flagged as working are returned; otherwise the live list is returned.
     */
    fun getActivePromoOffers(onlyWork: Boolean = true): List<SpecialOffer> {
        if (onlyWork) {
            val m = promoOffers.filter { it.offerPromoWork }
            return m
        }
        return promoOffers
    }

    /**
     * A null code is false; comparison ignores case.
     */
    fun hasPromoCode(promoCode: String?): Boolean =
        promoCode != null && promoOffers.any { it.promoCode?.equals(promoCode, ignoreCase = true) == true }

}
