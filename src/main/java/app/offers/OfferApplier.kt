/*
 * Matches the branch's special offers against the current cart and turns the ones that hold into
 * discount records, free-item allowances and user-facing text. loadOffers takes the non-informing,
 * non-promo offers from BranchDataHolder and hands them to OfferChecker together with a
 * SpecialOffersRefresher. Listeners wait in pendingCallbacks under request ids that begin with the
 * caller's key. applyOffers wraps its listener so that applyDiscountsToItems runs first, then
 * applyItemDiscountsFromBranch, and only then the caller's listener. checkOffer,
 * countOfferApplications, getOfferItems and collectOfferItems decide eligibility and the affected
 * units, and the companion formats stored offers and matches local offers against server copies.
 */
package app.offers

import android.content.Context
import activity.BaseActivity
import app.config.CalendarUtils
import app.config.TimeProvider
import app.core.CartManager
import app.branch.BranchDataLoader
import app.prefs.LocationPrefs
import app.prefs.UserPrefs
import app.specialoffer.FreeItemsView
import app.util.formatCurrency
import app.util.getQuantityString
import app.util.getStringOrEmpty
import app.util.removeKeysWithPrefix
import app.util.roundToHundredths
import app.util.roundToPlainString
import app.util.showBottomDialogWith
import app.util.DialogUtils
import app.branch.BranchDataHolder
import com.foodsoul.data.dto.DeliveryMethod
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.history.HistoryDiscountType
import com.foodsoul.data.dto.history.HistorySpecialOffer
import com.foodsoul.data.dto.specialOffers.OperationMode
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.dto.specialOffers.SpecialOfferType
import com.foodsoul.data.dto.specialOffers.SpecialOfferTypeParser
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import ru.FoodSoul.KrasnodarNet.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.floor
import kotlin.math.roundToInt

class OfferApplier(
    internal val context: Context,
    internal val basket: CartManager,
    private val offerChecker: OfferChecker
) {

    /**
     * Listeners are kept by request id, and a null listener is allowed. Every id begins with the
     * caller's key, so clearOffers can drop a caller's entries by prefix. checkOffersOnline passes
     * its own composite id as the key, which still leaves the original key at the front of the
     * stored id.
     */
    internal val pendingCallbacks = mutableMapOf<String, ((List<SpecialOffer>) -> Unit)?>()

    fun loadOffers(key: String, listener: ((List<SpecialOffer>) -> Unit)?) {
        // The id is made of the key, the operation name and the current millisecond. A second call
        // with the same key in the same millisecond writes to the same map entry.
        val requestId = "${key}_getSpecialOffers_${System.currentTimeMillis()}"
        pendingCallbacks[requestId] = listener

        // Informing-mode offers and promo offers are excluded from the checked list. With no
        // branch data loaded, an empty mutable list still goes to the checker.
        val oldBranchData = BranchDataHolder.getBranchData()
        val offers = oldBranchData?.specialOffers
            ?.filter { it.operatingMode != OperationMode.INFORMING }
            ?.filter { it.isPromo.not() }
            ?.toMutableList() ?: mutableListOf()

        if (oldBranchData != null) {
            // This receives the full unfiltered offer list of the branch data, including informing
            // and promo offers, not the filtered list built above.
            BranchDataLoader.attachSpecialOffers(oldBranchData, oldBranchData.specialOffers)
        }

        // The listener is not called here. The checker gets the same mutable list that the
        // refresher holds, and the refresher also holds this applier and the request id, so it can
        // reach pendingCallbacks later.
        offerChecker.checkOffers(offers, SpecialOffersRefresher(offers, this, requestId))
    }

    /**
     * Offers that are not of the free-item type always pass. Otherwise the counts of the free cart
     * lines tagged with this offer id are summed and compared with the allowance. For example, an
     * allowance of 6 with lines of 2 and 3 gives 5 and returns false.
     */
    fun isFreeItemSatisfied(specialOffer: SpecialOffer): Boolean {
        if (!specialOffer.isFreeItemType) return true
        var gotCount = 0
        basket.cartItems.forEach {
            if (it.isFreeItem && it.offerId == specialOffer.id) gotCount += it.count
        }
        return gotCount >= getFreeItemCount(specialOffer)
    }

    /**
     * The candidate free items are the offer's action itemsCart. When there are none, an error
     * dialog is shown and nothing is added. Only a promo offer with exactly one candidate,
     * countItemsForAction of 1 and addIfOneItemForPromo set adds a clone directly. Every other
     * case opens the selection dialog.
     */
    fun addFreeItemToCart(activity: BaseActivity, specialOffer: SpecialOffer, addIfOneItemForPromo: Boolean) {
        val savedItems = specialOffer.ids?.action?.itemsCart
        if (savedItems.isNullOrEmpty()) {
            DialogUtils.showMessage(activity, R.string.error_special_offer_promo_not_found) { }
            return
        }
        if (savedItems.size == 1 && specialOffer.countItemsForAction == 1 &&
            specialOffer.isPromo && addIfOneItemForPromo
        ) {
            basket.addCartItem(savedItems.first().clone())
        } else {
            showItemSelectionDialog(activity, savedItems, specialOffer)
        }
    }

    /**
     * Returns true for any free-item offer, even when addFreeItemToCart only shows the not-found
     * message. It returns false without side effects for every other type.
     */
    fun tryAddFreeItem(
        activity: BaseActivity,
        specialOffer: SpecialOffer,
        addIfOneItemForPromo: Boolean = true
    ): Boolean {
        if (specialOffer.isFreeItemType) {
            addFreeItemToCart(activity, specialOffer, addIfOneItemForPromo)
            return true
        }
        return false
    }

    /**
     * Two entries are registered: this method's listener under an applyOffers id, and the wrapping
     * lambda under a getSpecialOffers id inside loadOffers.
     */
    fun applyOffers(key: String, listener: ((List<SpecialOffer>) -> Unit)?) {
        val requestId = "${key}_applyOffers_${System.currentTimeMillis()}"
        pendingCallbacks[requestId] = listener
        // Cart-line discounts are recomputed before the menu-item discounts, and the caller is
        // told only after both. Each of the two apply methods clears its own targets first.
        loadOffers(key) { offers ->
            applyDiscountsToItems(offers)
            applyItemDiscountsFromBranch()
            // Removing the entry before invoking it means that a second run of this lambda, or a
            // run after clearOffers dropped the key, finds nothing to call.
            val cb = pendingCallbacks.remove(requestId)
            cb?.invoke(offers)
        }
    }

    /**
     * No entry is stored under the checkOffersOnline id itself, and no discounts are applied. The
     * listener is stored by loadOffers under an id built from this one.
     */
    fun checkOffersOnline(key: String, listener: ((List<SpecialOffer>) -> Unit)?) {
        val requestId = "${key}_checkOffersOnline_${System.currentTimeMillis()}"
        loadOffers(requestId, listener)
    }

    /**
     * The prefix removal also drops entries of any other key that starts with this key. For
     * example, "cart" would clear ids that begin with "cart2_".
     */
    fun clearOffers(key: String) {
        offerChecker.reset()
        pendingCallbacks.removeKeysWithPrefix(key)
    }

    /**
     * Conditions are checked in a fixed order, and the first failure is returned, so a caller sees
     * at most one reason. Null means the offer holds now. The registration and time defaults are
     * read at each call. skipItems drops the item and category presence checks, which is how
     * isAutoDiscount evaluates an offer without looking at the cart contents.
     */
    fun checkOffer(
        specialOffer: SpecialOffer,
        skipItems: Boolean = false,
        isUserRegistered: Boolean = UserPrefs.hasSession(),
        c: Calendar = TimeProvider.now()
    ): SpecialOfferError? {
        val bonusesToPay = basket.bonusesToPay
        val isPickup = LocationPrefs.isPickupSelected()

        // An error already reported by the online check wins over every local condition. NONE
        // counts as no error.
        specialOffer.onlineOfferError.takeIf { it != SpecialOfferError.NONE }?.let { return it }

        // A free-item offer with no candidate action items fails before the delivery, user, bonus,
        // date and cart checks run.
        if (specialOffer.isFreeItemType) {
            val freeItems = specialOffer.ids?.action?.itemsCart ?: emptyList()
            if (freeItems.isEmpty()) return SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM
        }

        if (specialOffer.deliveryMethod == DeliveryMethod.PICKUP && !isPickup)
            return SpecialOfferError.PICKUP
        if (specialOffer.deliveryMethod == DeliveryMethod.COURIER && isPickup)
            return SpecialOfferError.DELIVERY
        if (specialOffer.authorizedUsersEnabled && !isUserRegistered)
            return SpecialOfferError.AUTHORIZED
        // When the offer does not allow bonus payment, any positive amount of bonuses being paid
        // for the cart makes it fail.
        if (!specialOffer.workWithPayBonusesEnabled && bonusesToPay > 0)
            return SpecialOfferError.WORK_WITH_BONUSES
        if (!checkDateWork(specialOffer, c))
            return SpecialOfferError.DATE_WORK
        if (!checkDayWork(c, specialOffer))
            return SpecialOfferError.DAY_WORK
        if (!checkTimeWork(c, specialOffer))
            return SpecialOfferError.TIME_WORK
        if (!checkSum(specialOffer))
            return SpecialOfferError.SUM
        // Item presence is checked before category presence. Each helper passes offers of the
        // other kind, so at most one of them can fail for a given offer.
        if (!skipItems && !checkItemsInBasket(specialOffer))
            return SpecialOfferError.ITEMS_IN_BASKET
        if (!skipItems && !checkCategoriesInBasket(specialOffer))
            return SpecialOfferError.CATEGORIES_IN_BASKET

        return null
    }

    /**
     * The main message comes from the type's string resource, and the arguments are the discount,
     * the chosen items, the categories or the condition count, depending on the type. The
     * conditions block and the quantity note follow. joinMessages then ends every part with a
     * period. An offer with a null type yields an empty string.
     */
    fun getOfferDescription(specialOffer: SpecialOffer): String {
        // Fixed discounts appear as currency, and a null amount gives "". Percent discounts appear
        // as a plain number with "%", and a null amount gives "0%".
        val discountStr = if (specialOffer.isFixedDiscountType)
            specialOffer.discount?.formatCurrency() ?: ""
        else
            "${specialOffer.discount?.roundToPlainString() ?: "0"}%"
        return joinMessages(buildList {
            specialOffer.type?.let {
                val typeMessage = getStringOrEmpty(it.messageRes)
                val chosenItemsStr =
                    specialOffer.ids?.action?.itemsCart?.joinToString(", ") { it.name } ?: ""

                val message = when (it) {
                    SpecialOfferType.FREE_DELIVERY -> typeMessage

                    SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
                    SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
                    SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
                    SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART ->
                        typeMessage.format(discountStr)

                    SpecialOfferType.FREE_ITEM_TO_CHOOSE ->
                        typeMessage.format(chosenItemsStr)

                    SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS -> {
                        val conditionItems =
                            specialOffer.ids?.condition?.itemsCart?.joinToString(", ") { it.name } ?: ""
                        typeMessage.format(chosenItemsStr, conditionItems)
                    }

                    SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES -> {
                        val conditionCategories =
                            specialOffer.ids?.condition?.categoriesFood?.joinToString(", ") { it.name }
                                ?: ""
                        typeMessage.format(chosenItemsStr, conditionCategories)
                    }

                    SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                    SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                    SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                    SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES -> {
                        val categories =
                            specialOffer.ids?.action?.categoriesFood?.joinToString(", ") { it.name } ?: ""
                        typeMessage.format(discountStr, categories)
                    }

                    SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                    SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                    SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                    SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS ->
                        typeMessage.format(discountStr, chosenItemsStr)

                    SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM,
                    SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM ->
                        typeMessage.format(
                            discountStr,
                            chosenItemsStr,
                            specialOffer.countItemsForCondition.toString()
                        )

                    SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
                    SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                        val categories =
                            specialOffer.ids?.action?.categoriesFood?.joinToString(", ") { it.name } ?: ""
                        typeMessage.format(
                            discountStr,
                            categories,
                            specialOffer.countItemsForCondition.toString()
                        )
                    }
                }
                add(message)

                // These are informational conditions, so the days and sum helpers are called in
                // non-error mode. Only non-empty results are added.
                buildList {
                    if (specialOffer.authorizedUsersEnabled)
                        add(getStringOrEmpty(R.string.info_special_offer_authorized))
                    if (!specialOffer.workWithPayBonusesEnabled)
                        add(getStringOrEmpty(R.string.info_special_offer_not_work_bonuses))
                    daysErrorMessage(specialOffer, false)?.takeIf { it.isNotEmpty() }?.let { add(it) }
                    specialOffer.timePeriod?.glued?.takeIf { it.isNotEmpty() }?.let {
                        add(
                            getStringOrEmpty(R.string.info_special_offer_time).format(it)
                        )
                    }
                    sumErrorMessage(specialOffer, false)?.takeIf { it.isNotEmpty() }?.let { add(it) }
                    if (specialOffer.deliveryMethod == DeliveryMethod.PICKUP)
                        add(getStringOrEmpty(R.string.info_special_offer_pickup))
                    if (specialOffer.deliveryMethod == DeliveryMethod.COURIER)
                        add(getStringOrEmpty(R.string.info_special_offer_delivery))
                }.mapIndexed { index, s ->
                    if (index == 0) "\n-$s" else s
                }.joinToString(";\n-").let { conditionsStr ->
                    if (conditionsStr.isNotEmpty()) {
                        add("\n\n${getStringOrEmpty(R.string.info_special_offer_conditions).format(conditionsStr)}")
                    }
                }

                // A note about quantity appears only when more than one item is required. Without
                // oneItemFromConditions it uses the plural product string. Otherwise it uses a
                // plain count, worded separately for category offers.
                val count = specialOffer.countItemsForCondition
                if (count > 1) {
                    val plurals =
                        getQuantityString(R.string.plurals_product_count_zero, count, count)
                    if (!specialOffer.oneItemFromConditions) {
                        add("\n${getStringOrEmpty(R.string.info_special_offer_not_one_from_condition).format(plurals)}")
                    } else if (specialOffer.fromCategories()) {
                        add("\n${getStringOrEmpty(R.string.info_special_offer_one_from_condition_from_categories).format(count.toString())}")
                    } else {
                        add("\n${getStringOrEmpty(R.string.info_special_offer_one_from_condition).format(count.toString())}")
                    }
                }
            }
        })
    }

    /**
     * The allowance is countItemsForAction units per application of the offer, and a null
     * multiplier counts as 1. For example, 2 per application with 3 applications allows 6 free
     * units. Offers that are not of the free-item type allow 0.
     */
    fun getFreeItemCount(specialOffer: SpecialOffer): Int {
        if (!specialOffer.isFreeItemType) return 0
        val multiplier = specialOffer.countItemsForAction ?: 1
        val applicationCount = countOfferApplications(specialOffer, basket.cartItems)
        return multiplier * applicationCount
    }

    /**
     * Most errors map to a fixed string. DATE_WORK, DAY_WORK, SUM and the basket errors build text
     * from the offer. The day and sum helpers can return null, as NONE does, so the result is
     * nullable.
     */
    fun getErrorMessage(specialOffer: SpecialOffer, error: SpecialOfferError) = when (error) {
        SpecialOfferError.PROMO_COUNT ->
            getStringOrEmpty(R.string.error_special_offer_promo_expired)

        SpecialOfferError.FIRST_PURCHASE ->
            getStringOrEmpty(R.string.error_special_offer_first_purchase)

        SpecialOfferError.PROMO_REUSE ->
            getStringOrEmpty(R.string.error_special_offer_promo_reuse)

        SpecialOfferError.BIRTHDAY ->
            getStringOrEmpty(R.string.error_special_offer_birthday)

        SpecialOfferError.AUTHORIZED ->
            getStringOrEmpty(R.string.error_special_offer_authorized)

        SpecialOfferError.WORK_WITH_BONUSES ->
            getStringOrEmpty(R.string.error_special_offer_work_with_bonuses)

        SpecialOfferError.DATE_WORK -> dateErrorMessage(specialOffer)
        SpecialOfferError.DAY_WORK -> daysErrorMessage(specialOffer, true)
        SpecialOfferError.TIME_WORK ->
            getStringOrEmpty(R.string.error_special_offer_time)
                .format(specialOffer.timePeriod?.glued ?: "")

        SpecialOfferError.SUM -> sumErrorMessage(specialOffer, true)
        SpecialOfferError.ITEMS_IN_BASKET -> itemsErrorMessage(specialOffer)
        SpecialOfferError.CATEGORIES_IN_BASKET -> categoriesErrorMessage(specialOffer)
        SpecialOfferError.PICKUP ->
            getStringOrEmpty(R.string.error_special_offer_pickup)

        SpecialOfferError.DELIVERY ->
            getStringOrEmpty(R.string.error_special_offer_delivery)

        SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM ->
            getStringOrEmpty(R.string.error_special_offer_promo_not_found)

        SpecialOfferError.NONE -> null
    }

    /**
     * Category offers and offers with no condition item ids pass. Otherwise the basket must yield
     * at least one application.
     */
    private fun checkItemsInBasket(offer: SpecialOffer): Boolean {
        if (offer.fromCategories()) return true
        val count = offer.offerIds?.items?.size ?: 0
        return if (count <= 0) true
        else countOfferApplications(offer, basket.cartItems) > 0
    }

    /**
     * Item-based offers and offers with no condition category ids pass. Otherwise at least one
     * application is needed.
     */
    private fun checkCategoriesInBasket(offer: SpecialOffer): Boolean {
        if (!offer.fromCategories()) return true
        val count = offer.offerIds?.categories?.size ?: 0
        return if (count <= 0) true
        else countOfferApplications(offer, basket.cartItems) > 0
    }

    private fun checkTimeWork(calendar: Calendar, offer: SpecialOffer) =
        offer.isTimeWork(calendar)

    private fun checkDayWork(calendar: Calendar, offer: SpecialOffer) =
        offer.isDayWork(calendar)

    private fun checkDateWork(offer: SpecialOffer, calendar: Calendar): Boolean =
        offer.isDateWork(calendar)

    /**
     * A missing minimum counts as 0. A missing or non-positive maximum means no upper bound. Both
     * ends are inclusive. For example, fromSum 500, toSum 0 and a cart of 620 passes. Only offers
     * that have both flags set compare the matching items alone, and every other offer uses the
     * whole cart, free lines included.
     */
    private fun checkSum(offer: SpecialOffer): Boolean {
        val minValue = offer.fromSum ?: 0.0
        val maxValue = offer.toSum?.takeIf { it > 0 } ?: Double.MAX_VALUE
        val cartPrice = if (offer.fromToSumsItemsFromConditions && offer.isTypeSumForConditions) {
            sumMatchingItems(offer)
        } else {
            basket.cartItems.sumOf {
                BonusCalculator.itemPrice(
                    it,
                    true,
                    offer.automaticOldCostForItems
                )
            }
        }
        return minValue <= cartPrice && cartPrice <= maxValue
    }

    /**
     * Free lines are skipped. The category filter applies only when category ids are present, and
     * the item filter likewise. When both are present, a line must match both. When neither is
     * present, every paid line counts.
     */
    private fun sumMatchingItems(offer: SpecialOffer): Double {
        val categoryIds = offer.offerIds?.categories
        val itemIds = offer.offerIds?.items
        val basketItems = basket.cartItems
        var totalSum = 0.0
        for (item in basketItems) {
            if (item.isFreeItem) continue
            if (!categoryIds.isNullOrEmpty() && categoryIds.none { it == item.categoryId }) continue
            if (!itemIds.isNullOrEmpty() && itemIds.none { it == item.parameterId }) continue
            totalSum += BonusCalculator.itemPrice(item,
                    true,
                    offer.automaticOldCostForItems
            )
        }
        return totalSum
    }

    /**
     * Returns null when neither bound is positive, so the description and error text leave the sum
     * out. Positive bounds become "from X" and "to Y" parts, joined by a space, inside the error
     * or info template.
     */
    private fun sumErrorMessage(offer: SpecialOffer, error: Boolean = true): String? {
        val minSum = offer.fromSum
        val maxSum = offer.toSum
        if ((minSum == null || minSum <= 0) && (maxSum == null || maxSum <= 0)) return null
        return if (error) {
            getStringOrEmpty(R.string.error_special_offer_sum)
        } else {
            getStringOrEmpty(R.string.info_special_offer_sum)
        }.format(buildString {
            minSum?.takeIf { minSum > 0 }?.let {
                append(getStringOrEmpty(R.string.general_from).format(it.formatCurrency()))
            }
            maxSum?.takeIf { maxSum > 0 }?.let {
                if (isNotEmpty()) append(" ")
                append(getStringOrEmpty(R.string.general_to).format(it.formatCurrency()))
            }
        })
    }

    /**
     * Day entries that do not parse as integers are dropped, and null is returned if none remain.
     * One calendar is reused: each number is set through CalendarUtils.setDayOfWeek and formatted
     * right away as an abbreviated weekday name in the default locale.
     */
    private fun daysErrorMessage(offer: SpecialOffer, errorMessage: Boolean = true): String? {
        val dayOfWeek = offer.daysOfWeek ?: return null
        if (dayOfWeek.days.isEmpty()) return null
        val errorText = if (errorMessage) {
            getStringOrEmpty(R.string.error_special_offer_day)
        } else {
            getStringOrEmpty(R.string.info_special_offer_day)
        }
        val now = TimeProvider.now()
        val sdf = SimpleDateFormat("EEE", Locale.getDefault())

        val daysStr = dayOfWeek.days
            .mapNotNull { it.toIntOrNull() }
            .map { dayNum ->
                CalendarUtils.setDayOfWeek(now, dayNum)
                sdf.format(now.time)
            }
        if (daysStr.isEmpty()) return null
        return errorText.format(daysStr.joinToString(", "))
    }

    /**
     * Takes whole lines in CartItemPriceComparator order until the unit total reaches the limit,
     * cloning each line taken. The last clone's count is trimmed to the limit. For example, counts
     * [3, 2] with limit 4 give clones of 3 and 1. A limit of 0 or less returns an empty list.
     */
    private fun limitItems(items: List<CartItem>, limit: Int): List<CartItem> {
        if (items.isEmpty()) return emptyList()
        var sum = 0
        val resultList = mutableListOf<CartItem>()
        val itemsByHighPrice = items.sortedWith(CartItemPriceComparator())
        for (item in itemsByHighPrice) {
            if (sum >= limit) break
            sum += item.count
            val clone = item.clone()
            if (sum > limit) {
                clone.count -= sum - limit
            }
            resultList.add(clone)
        }
        return resultList
    }

    /**
     * Returns how many times the offer fits the basket. It is the number of steps of multipleSum
     * for FREE_ITEM_TO_CHOOSE, 1 for the whole-order and cheapest-in-cart types, and otherwise is
     * derived from the units that getOfferItems selects.
     */
    private fun countOfferApplications(offer: SpecialOffer, basketItems: List<CartItem>): Int {
        if (offer.type == SpecialOfferType.FREE_ITEM_TO_CHOOSE) {
            // The step branch uses the basket total from BonusCalculator, not the basketItems
            // argument. For example, a total of 1250 with a step of 500 gives 2. A missing or zero
            // step gives 1 application.
            val menuStep = offer.multipleSum ?: 0f
            return if (menuStep > 0) {
                val cartValue = BonusCalculator.totalToPay(basket, 0.0)
                floor(cartValue / menuStep).toInt()
            } else 1
        }

        if (offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER
            || offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
        ) return 1

        val fullBasket = basketItems.filter { !it.isFreeItem }
        val definedItems = getOfferItems(offer, fullBasket)
        if (definedItems.isEmpty()) return 0

        val offerIds = offer.offerIds ?: return 0

        // With oneItemFromConditions, the selected units are spread over every listed item or
        // category, so the total is first divided by the number of listed ids. Types not listed
        // here, and offers without that flag, use no divisor.
        val oneStep = if (offer.oneItemFromConditions) {
            when (offer.type) {
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS -> {
                    offerIds.items?.size ?: 0
                }

                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES -> {
                    offerIds.categories?.size ?: 0
                }

                else -> {
                    0
                }
            }
        } else {
            0
        }

        var sum = 0
        definedItems.forEach { sum += it.count }
        var count = sum.toDouble()
        if (oneStep > 0) count /= oneStep

        // Next-item offers already hold one unit per application after collection. Cheapest-item
        // offers without oneItemFromConditions were already reduced to applications. Only the
        // other offers divide by countItemsForCondition. For example, 2 ids with 6 units and a
        // condition of 3 gives 6 / 2 / 3 = 1.
        val skipCheckFixed = offer.isMinPriceItemType && !offer.oneItemFromConditions
        val result = if (offer.isNextItemType || skipCheckFixed) count
        else count / offer.countItemsForCondition
        val intCount = result.toInt()

        // A single-use offer is capped at one application. Results of 0 or 1 pass through
        // unchanged.
        if (intCount > 1 && offer.useOnlyOneTime) return 1
        return intCount
    }

    /**
     * Free lines never count. Whole-order types take every discountable line. Cheapest-in-cart
     * types take a single unit, the first discountable one in comparator order. Every other type
     * is resolved by collectOfferItems.
     */
    private fun getOfferItems(offer: SpecialOffer, basketItems: List<CartItem>): List<CartItem> {
        val fullBasket = basketItems.filter { !it.isFreeItem }
        if (fullBasket.isEmpty()) return emptyList()

        return if (offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER
        ) {
            fullBasket.filter { it.cartSettings.discount }
        } else if (offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
            || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
        ) {
            val discountedItems = fullBasket.filter { it.cartSettings.discount }
            limitItems(discountedItems, 1)
        } else {
            collectOfferItems(offer, fullBasket)
        }
    }

    /**
     * countBased starts at Int.MAX_VALUE when each listed id must be present, so that it can track
     * the smallest per-id quantity. Otherwise it starts at 0 and accumulates matched units for the
     * shared ending below.
     */
    private fun collectOfferItems(offer: SpecialOffer, filteredBasket: List<CartItem>): List<CartItem> {
        val maxCount = if (offer.oneItemFromConditions) Int.MAX_VALUE else 0
        var countBased = maxCount
        val needDiscount = offer.isDiscount
        val filteredItems = mutableListOf<CartItem>()
        val offerIds = offer.offerIds ?: return emptyList()
        val conditionCount = offer.countItemsForCondition

        when (offer.type) {
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS -> {
                val allItems = offerIds.items ?: return emptyList()
                if (allItems.isEmpty()) return emptyList()
                // Every listed item must be in the basket, or nothing applies. Ids whose quantity
                // is below the condition are left out and do not lower the minimum. The units
                // taken per id are the minimum rounded down to whole sets. For example, quantities
                // 5 and 7 with a condition of 2 take 4 units of each.
                if (offer.oneItemFromConditions) {
                    val allSuitableItems = mutableListOf<CartItem>()
                    for (itemId in allItems) {
                        val itemsInBasket = getItemsMatchingParameter(filteredBasket, needDiscount, itemId)
                        if (itemsInBasket.isEmpty()) return emptyList()
                        val itemCount = itemsInBasket.sumOf { it.count }
                        if (itemCount >= conditionCount) {
                            allSuitableItems += limitItems(itemsInBasket, itemCount)
                            countBased = minOf(countBased, itemCount)
                        }
                    }
                    if (countBased < 0) return emptyList()
                    var applyCount =
                        (floor(countBased / conditionCount.toDouble()) * conditionCount).roundToInt()
                    // A single-use percent offer covers at most one set of the condition size.
                    if (offer.isPercentDiscountType && offer.useOnlyOneTime && applyCount > conditionCount) {
                        applyCount = conditionCount
                    }
                    for (item in allItems) {
                        val itemsInBasket =
                            getItemsMatchingParameter(allSuitableItems, needDiscount, item)
                        if (itemsInBasket.isNotEmpty())
                            filteredItems += limitItems(itemsInBasket, applyCount)
                    }
                    return filteredItems
                } else {
                    // In this mode, every matching line is gathered and its units are added to
                    // countBased. The common ending then turns that count into a unit limit.
                    for (itemId in allItems) {
                        val itemsInBasket =
                            getItemsMatchingParameter(filteredBasket, needDiscount, itemId)
                        if (itemsInBasket.isNotEmpty()) {
                            filteredItems += itemsInBasket
                            countBased += itemsInBasket.sumOf { it.count }
                        }
                    }
                }
            }

            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES -> {
                val allCategories = offerIds.categories ?: return emptyList()
                if (allCategories.isEmpty()) return emptyList()
                // Lines are sorted and filtered for discountability before grouping. Each listed
                // category must contain a positive quantity, and the smallest quantity over all
                // categories sets countBased. If that minimum is below the condition, applyCount
                // is 0 and limitItems returns nothing for each category.
                if (offer.oneItemFromConditions) {
                    val allSuitableItems = filteredBasket.sortedWith(CartItemPriceComparator())
                        .filter { if (needDiscount) it.cartSettings.discount else true }
                    val groupedItems = allSuitableItems.groupBy { item: CartItem -> item.categoryId }
                    for (category in allCategories) {
                        val categoryList = groupedItems[category]
                        if (categoryList.isNullOrEmpty()) return emptyList()
                        val itemCount = categoryList.sumOf { item ->
                            if (needDiscount && !item.cartSettings.discount) 0 else item.count
                        }
                        if (itemCount <= 0) return emptyList()
                        countBased = minOf(countBased, itemCount)
                    }
                    var applyCount =
                        (floor(countBased / conditionCount.toDouble()) * conditionCount).roundToInt()
                    if (offer.isPercentDiscountType && offer.useOnlyOneTime && applyCount > conditionCount) {
                        applyCount = conditionCount
                    }
                    for (category in allCategories) {
                        val categoryList = groupedItems[category]
                        if (categoryList.isNullOrEmpty()) return emptyList()
                        filteredItems += limitItems(categoryList, applyCount)
                    }
                    return filteredItems
                } else {
                    // This mode needs no particular category. Discountable lines from any listed
                    // category are gathered, and their units are counted for the common ending.
                    filteredBasket.forEach { item ->
                        if (needDiscount && !item.cartSettings.discount) return@forEach
                        if (allCategories.any { it == item.categoryId }) {
                            filteredItems.add(item)
                            countBased += item.count
                        }
                    }
                }
            }

            // Each matching line with at least the condition count becomes a clone whose count is
            // the number of full sets. For example, 7 units with a condition of 3 gives 2
            // discounted units. A single-use percent offer keeps one unit in total.
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM -> {
                val allItems = offerIds.items ?: return emptyList()
                if (allItems.isEmpty()) return emptyList()
                val correctList = mutableListOf<CartItem>()
                for (itemId in allItems) {
                    for (item in filteredBasket) {
                        if (item.parameterId == itemId) {
                            if (needDiscount && !item.cartSettings.discount) continue
                            if (item.count >= conditionCount) {
                                val suitableCount = floor(item.count / conditionCount.toDouble())
                                val clone = item.clone()
                                clone.count = suitableCount.toInt()
                                correctList.add(clone)
                            }
                        }
                    }
                }
                return if (offer.useOnlyOneTime && offer.isPercentDiscountType)
                    limitItems(correctList, 1)
                else
                    correctList
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                val allCategories = offerIds.categories ?: return emptyList()
                if (allCategories.isEmpty()) return emptyList()
                val correctList = mutableListOf<CartItem>()
                for (category in allCategories) {
                    for (item in filteredBasket) {
                        if (item.categoryId == category) {
                            if (needDiscount && !item.cartSettings.discount) continue
                            if (item.count >= conditionCount) {
                                val suitableCount = floor(item.count / conditionCount.toDouble())
                                val clone = item.clone()
                                clone.count = suitableCount.toInt()
                                correctList.add(clone)
                            }
                        }
                    }
                }
                return if (offer.useOnlyOneTime && offer.isPercentDiscountType)
                    limitItems(correctList, 1)
                else
                    correctList
            }

            else -> {
            }
        }
        // This ending is reached by the accumulating item and category modes and by unlisted
        // types. The number of full sets is kept as is for cheapest-item offers, so it means one
        // unit per set. Other offers multiply it by the set size. For example, 7 units with a
        // condition of 3 gives 2 for cheapest-item offers and 6 for the rest.
        if (countBased <= 0) return emptyList()

        var finalCount = floor(countBased / conditionCount.toDouble()).roundToInt()
        if (!offer.isMinPriceItemType) {
            finalCount *= conditionCount
        }

        if (finalCount <= 0) return emptyList()
        // Single-use caps: percent next-item offers get one unit, percent on-items offers get one
        // set, and cheapest-item offers of either kind get one unit.
        if (offer.useOnlyOneTime) {
            if (offer.isPercentDiscountType) {
                if (offer.isNextItemType) finalCount = 1
                if (offer.isOnItemsType && finalCount > conditionCount) finalCount = conditionCount
            }
            if (offer.isMinPriceItemType && finalCount > 0) finalCount = 1
        }

        return if (filteredItems.isEmpty()) emptyList()
        else limitItems(filteredItems, finalCount)
    }

    /**
     * The result follows CartItemPriceComparator order, so a later limitItems on it takes lines in
     * that order. Lines that are not discountable are kept only when checkDiscount is false.
     */
    private fun getItemsMatchingParameter(
        items: List<CartItem>,
        checkDiscount: Boolean,
        parameterId: Int
    ): MutableList<CartItem> {
        val list = mutableListOf<CartItem>()
        for (item in items.sortedWith(CartItemPriceComparator())) {
            if (item.parameterId != parameterId) continue
            if (!checkDiscount || item.cartSettings.discount) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * Every cart line's offers are cleared first, so each call rebuilds the discounts from
     * scratch. Offers that are not discounts are skipped, as are promo offers whose code is not in
     * the basket and offers without an amount.
     */
    internal fun applyDiscountsToItems(offers: List<SpecialOffer>) {
        basket.cartItems.forEach { it.clearItemOffers() }
        val filteredBasket = basket.cartItems.filter { !it.isFreeItem }

        offers.forEach { offer ->
            if (!offer.isDiscount) return@forEach

            if (offer.isPromo && !basket.hasPromoCode(offer.promoCode)) return@forEach

            val discountValue = offer.discount ?: return@forEach
            val offerCount = countOfferApplications(offer, filteredBasket)
            var appliedDiscount = discountValue

            var items = getOfferItems(offer, filteredBasket)
            // For cheapest-item offers that need each listed id, the gathered units are cut to one
            // per application.
            if (offer.isMinPriceItemType && offer.oneItemFromConditions) {
                items = limitItems(items, offerCount)
            }

            if (offerCount > 0 && items.isNotEmpty()) {
                val offerTypeKind = if (offer.isFixedDiscountType)
                    CartSpecialOfferType.DISCOUNT_FIXED
                else
                    CartSpecialOfferType.DISCOUNT_PERCENT

                val totalItemCost = items.sumOf {
                    (it.chosenParameter.cost * it.count)
                }
                // When the fixed amount exceeds the total cost of the selected units, or for this
                // one category type, each unit's discount becomes its own parameter cost instead
                // of the spread amount.
                val fixedSummAndSameItems =
                    appliedDiscount > totalItemCost || offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES

                // The fixed amount is spread per unit: amount times applications divided by
                // selected units. For example, 100 with 2 applications over 4 units gives 50 per
                // unit.
                if (offer.isFixedDiscountType) {
                    val totalItemCount = items.sumOf { it.count }
                    appliedDiscount = (appliedDiscount * offerCount) / totalItemCount
                }

                // Each selected unit is attached to the first paid cart line whose chosen
                // parameter matches. When no line matches, that unit is dropped. The record
                // carries the selected count, so a trimmed clone covers only part of its line.
                items.forEach { offerItem ->
                    filteredBasket.find {
                        it.chosenParameter.sameWithParameter(offerItem.chosenParameter)
                    }?.addSpecialOffers(
                        CartSpecialOffer(
                            offer.name ?: "",
                            offerItem.count,
                            if (fixedSummAndSameItems && offer.isFixedDiscountType) offerItem.chosenParameter.cost else appliedDiscount,
                            offerTypeKind,
                            isAutoDiscount(offer, false),
                            offer.isNextItemType
                        )
                    )
                }
            }
        }
    }

    /**
     * Works on the branch's menu items rather than the cart. Only offers that pass isAutoDiscount
     * with a basket check remain. Because that check requires automaticOldCostForItems, the auto
     * flag passed to each record is always true.
     */
    internal fun applyItemDiscountsFromBranch() {
        val allItems = BranchDataHolder.getBranchData()?.getItems() ?: return
        if (allItems.isEmpty()) return
        val offers =
            BranchDataHolder.getBranchData()?.specialOffers
                ?.filter { it.operatingMode != OperationMode.INFORMING }
                ?.filter { it.isPromo.not() }
                ?.filter { offer -> isAutoDiscount(offer, true) }
                ?: emptyList()

        // With no qualifying offers, the earlier menu discounts are cleared and nothing is added.
        if (offers.isEmpty()) {
            allItems.forEach { item ->
                item.parameters?.forEach { it.clearItemOffers() }
            }
            return
        }
        allItems.forEach { item ->
            item.parameters?.forEach { it.clearItemOffers() }
            // The parameters of every item are cleared, but only items marked discountable receive
            // offers, each record covering one unit at the percent amount.
            if (item.cartSettings?.discount == true) {
                item.parameters?.forEach { parameter ->
                    offers.forEach { offer ->
                        val discount = offer.discount ?: return@forEach
                        val cartSpecialOffer = CartSpecialOffer(
                            offer.name ?: "",
                            1,
                            discount,
                            CartSpecialOfferType.DISCOUNT_PERCENT,
                            offer.automaticOldCostForItems,
                            offer.isNextItemType
                        )
                        // Whole-order percent offers attach to every parameter. Other offers
                        // attach when the parameter id is among the action items or the item's
                        // category is among the action categories.
                        when (offer.type) {
                            SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER -> {
                                parameter.addSpecialOffers(cartSpecialOffer)
                            }
                            else -> {
                                val idItems = offer.ids?.action?.items ?: emptyList()
                                val idCategories = offer.ids?.action?.categories ?: emptyList()

                                if (idItems.any { it == parameter.parameterId } ||
                                    idCategories.any { it == item.categoryId }
                                ) parameter.addSpecialOffers(cartSpecialOffer)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no condition categories, the not-found text is returned. Otherwise the category names
     * go into the template chosen by oneItemFromConditions, and a quantity sentence follows when
     * the condition exceeds one. The parts are joined with ". ".
     */
    private fun categoriesErrorMessage(offer: SpecialOffer): String {
        val formatResId = if (offer.oneItemFromConditions)
            R.string.error_special_offer_categories_basket
        else
            R.string.error_special_offer_categories_basket_one_item

        val formatText = getStringOrEmpty(formatResId)
        val chosen = offer.offerIds?.categoriesFood

        if (chosen.isNullOrEmpty())
            return getStringOrEmpty(R.string.error_special_offer_promo_not_found)

        val messageParts = mutableListOf<String>()
        messageParts += formatText.format(chosen.joinToString(", ") { it.name })

        if (offer.countItemsForCondition > 1) {
            messageParts += describeOneFromCondition(offer)
        }

        return messageParts.joinToString(". ")
    }

    /**
     * Works like the category message but lists condition items through CartItemDescriptionMapper.
     */
    private fun itemsErrorMessage(offer: SpecialOffer): String {
        val formatResId = if (offer.oneItemFromConditions)
            R.string.error_special_offer_items_basket
        else
            R.string.error_special_offer_items_basket_have_one

        val formatText = getStringOrEmpty(formatResId)
        val chosenItems = offer.offerIds?.itemsCart

        if (chosenItems.isNullOrEmpty())
            return getStringOrEmpty(R.string.error_special_offer_promo_not_found)

        val messageParts = mutableListOf<String>()
        messageParts += formatText.format(chosenItems.joinToString(", ", transform = CartItemDescriptionMapper))

        if (offer.countItemsForCondition > 1) {
            messageParts += describeOneFromCondition(offer)
        }

        return messageParts.joinToString(". ")
    }

    /**
     * With oneItemFromConditions the sentence uses the plain count. Otherwise it uses the plural
     * product string for the count.
     */
    private fun describeOneFromCondition(offer: SpecialOffer): String {
        return if (offer.oneItemFromConditions) {
            getStringOrEmpty(R.string.info_special_offer_one_from_condition)
                .format(offer.countItemsForCondition.toString())
        } else {
            val plurals = getQuantityString(
                R.string.plurals_product_count_zero,
                offer.countItemsForCondition,
                offer.countItemsForCondition
            )
            getStringOrEmpty(R.string.info_special_offer_not_one_from_condition)
                .format(plurals)
        }
    }

    /**
     * When the start date is still in the future, the message names it. In every other case,
     * including an expired offer, the generic date text is shown.
     */
    private fun dateErrorMessage(offer: SpecialOffer): String {
        val fromDate = offer.dateAvailable
        val now = TimeProvider.now().time
        return if (fromDate != null && fromDate.time > now.time) {
            getStringOrEmpty(R.string.error_special_offer_date_from)
                .format(OrderDateFormatter.formatDateTime(fromDate))
        } else {
            getStringOrEmpty(R.string.error_special_offer_date)
        }
    }

    private fun showItemSelectionDialog(
        activity: BaseActivity,
        items: List<CartItem>,
        specialOffer: SpecialOffer
    ) {
        // The listeners are built before the dialog exists, so they share this holder, which is
        // filled right after the dialog is shown.
        val bottomDialog = AtomicReference<BottomDialog?>()
        val fiv = FreeItemsView(activity).apply {
            setItems(items)
            // The selection limit is the allowance minus the free units already in the cart for
            // this offer. For example, an allowance of 6 with 2 present lets the user pick 4.
            maxItems = basket.cartItems.sumOf {
                if (it.offerId == specialOffer.id && it.isFreeItem) it.count else 0
            }.run {
                getFreeItemCount(specialOffer) - this
            }
        }
        // The configurer, the change updater and the dismisser all receive this same text, so they
        // refer to the same button.
        val btnText = "SelectButton"

        fiv.changeListener = SelectedItemsDialogUpdater(fiv, bottomDialog, btnText)

        val dialog = activity.showBottomDialogWith(fiv, CartDialogConfigurer(btnText, fiv, this))
        bottomDialog.set(dialog)
        dialog.setDismissListener(DialogDismisser(bottomDialog, btnText))
        fiv.clickListener = CartItemAddHandler(bottomDialog)
    }

    /**
     * Only plain percent offers with automaticOldCostForItems qualify. They must be automatic, or
     * be promos whose code is in the basket, and must have no condition items or categories, a
     * condition of at most one, and neither oneItemFromConditions nor single use. Next-item and
     * cheapest-item types never qualify.
     */
    private fun isAutoDiscount(offer: SpecialOffer, checkBasket: Boolean): Boolean {
        return when {
            !offer.isPercentDiscountType -> false
            offer.isNextItemType -> false
            offer.isMinPriceItemType -> false
            !offer.automaticOldCostForItems -> false
            !offer.isAutomatic && !offer.isPromo -> false
            offer.isPromo && !basket.hasPromoCode(offer.promoCode) -> false
            (offer.ids?.condition?.items?.size ?: 0) > 0 -> false
            (offer.ids?.condition?.categories?.size ?: 0) > 0 -> false
            offer.countItemsForCondition > 1 -> false
            offer.oneItemFromConditions -> false
            offer.useOnlyOneTime -> false
            // With checkBasket set, the offer must also pass checkOffer with the basket item
            // checks skipped.
            checkBasket -> checkOffer(offer, skipItems = true) == null
            else -> true
        }
    }

    /**
     * Each active promo offer is run through the full checkOffer. Only those with no error go to
     * updatePromoWorkState.
     */
    internal fun removeUnavailableOffers() {
        val existingOffers = basket.getActivePromoOffers(false)
        val checkedOffers = existingOffers.filter { offer ->
            val error = checkOffer(offer)
            error == null
        }
        basket.updatePromoWorkState(checkedOffers)
    }

    /**
     * Each part gets a trailing period if it lacks one, and the parts are joined with spaces. For
     * example, ["A", "B."] gives "A. B.".
     */
    private fun joinMessages(errorText: List<String>): String {
        return errorText.joinToString(" ") {
            it.let { item ->
                if (!item.endsWith(".")) "$item." else item
            }
        }
    }

    companion object OfferHelper {

        fun describeCartOffer(offer: CartSpecialOffer, itemCount: Int): String {
            return buildDescription(
                offer.name,
                offer.discountAmount,
                offer.forCount,
                offer.type == CartSpecialOfferType.DISCOUNT_FIXED,
                itemCount
            )
        }

        /**
         * Non-discount history offers return null. For discounts, the count is parsed from text,
         * and an unparsable count is treated like a missing one.
         */
        fun describeHistoryOffer(offer: HistorySpecialOffer, itemCount: Int): String? {
            return if (SpecialOfferTypeParser.isDiscount(offer.type)) {
                buildDescription(
                    offer.name,
                    offer.discount?.amount,
                    offer.discount?.count?.toIntOrNull(),
                    offer.discount?.type == HistoryDiscountType.FIXED,
                    itemCount
                )
            } else null
        }

        /**
         * A missing count counts as 1. A fixed discount shows the per-unit amount times the count,
         * for example 25 × 3 = 75, rounded to hundredths. A percent discount shows the plain
         * number, or "0.0" when it is missing. The count note is added only when the line has more
         * units than the discount covered.
         */
        private fun buildDescription(
            name: String?,
            discountAmount: Double?,
            forCount: Int?,
            isFixedDiscount: Boolean,
            itemCount: Int
        ) = buildString {
            val forCountInt = forCount ?: 1
            val countStr =
                getQuantityString(R.string.plurals_positions_zero, forCountInt, forCountInt)
            append("${getStringOrEmpty(R.string.sale)}: ${name ?: ""}\n")
            if (isFixedDiscount) {
                val totalDiscount = (discountAmount ?: 0.0) * forCountInt
                append(
                    "${getStringOrEmpty(R.string.order_action_part_refund)}: ${
                        totalDiscount.roundToHundredths().formatCurrency()
                    }"
                )
            } else {
                append(
                    "${getStringOrEmpty(R.string.order_action_part_refund)}: ${
                        discountAmount?.roundToPlainString() ?: 0.0
                    }%"
                )
            }
            if (itemCount > forCountInt) {
                append(" ($countStr)")
            }
        }

        /**
         * Looks up the server offer by id and requires the promo code, delivery method, days, time
         * period, type and birthday flag to match. If the local offer is reusable, the server one
         * must be too. When the server alone requires authorization, a session is needed. When the
         * server alone requires a first purchase, the match fails. The server copy must also be
         * inside its date window now.
         */
        fun findMatchingServerOffer(offer: SpecialOffer, serverOffers: List<SpecialOffer>): SpecialOffer? {
            val serverOffer = serverOffers.find { it.id == offer.id } ?: return null
            val isReusable = if (offer.reuse) serverOffer.reuse else true
            val samePromo = offer.promoCode == serverOffer.promoCode
            val availableForAuthorizedOnly =
                if (offer.authorizedUsersEnabled) true else if (serverOffer.authorizedUsersEnabled) UserPrefs.hasSession() else true
            val firstPurchaseAllowed =
                if (offer.firstPurchaseEnabled) true else if (serverOffer.firstPurchaseEnabled) false else true
            val isAvailable =
                serverOffer.dateAvailable?.let { it.time <= System.currentTimeMillis() } ?: true
            val isNotExpired =
                serverOffer.dateExpiration?.let { it.time >= System.currentTimeMillis() } ?: true
            val sameDeliveryMethod = offer.deliveryMethod == serverOffer.deliveryMethod
            val sameDaysOfWeek = offer.daysOfWeek == serverOffer.daysOfWeek
            val sameTimePeriod = offer.timePeriod == serverOffer.timePeriod
            val sameType = offer.type == serverOffer.type
            val sameUseOnlyBirthday = offer.useOnlyBirthday == serverOffer.useOnlyBirthday
            val isMatch =
                isReusable
                    && samePromo
                    && availableForAuthorizedOnly
                    && firstPurchaseAllowed
                    && isAvailable
                    && isNotExpired
                    && sameDeliveryMethod
                    && sameDaysOfWeek
                    && sameTimePeriod
                    && sameType
                    && sameUseOnlyBirthday
            // A match copies the online parameters from the local offer onto the server offer
            // before it is returned.
            if (isMatch) serverOffer.setOnlineParameters(offer) else return null

            return serverOffer
        }

        /**
         * If either list is null or empty, a change means exactly one of them is empty. Otherwise
         * a change means some old offer has no matching server offer. Offers that appear only in
         * the new list do not count.
         */
        fun hasChangedOffers(branchData: BranchDataResponse): Boolean {
            val oldOffers = BranchDataHolder.getBranchData()?.specialOffers
            val newOffers = branchData.specialOffers
            if (oldOffers.isNullOrEmpty() || newOffers.isNullOrEmpty()) return oldOffers.isNullOrEmpty() != newOffers.isNullOrEmpty()
            var changed = false
            // Every offer is matched, since a match also copies the online parameters to the server offer
            for (oldOffer in oldOffers) {
                val matchingOffer = findMatchingServerOffer(oldOffer, newOffers)
                if (matchingOffer == null) {
                    changed = true
                }
            }
            return changed
        }
    }
}
