/*
 * Works out the cart's money figures: item prices, totals, how many bonuses can be spent or
 * earned, delivery cost and the minimum-order check. Most figures start from itemPrice, summed by
 * sumFiltered over the cart items whose flag (withdraw, freeDelivery or minimumSum) matches, minus
 * DiscountCalculator's discount for the same items. It keeps no state of its own. Every call reads
 * settings, balance and location afresh from SettingsPrefs, UserPrefs, LocationPrefs and
 * ShopStatus. The bonuses being paid are passed in, so delivery and threshold checks see the
 * reduced sum.
 */
package app.offers

import app.core.CartManager
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import app.util.isZero
import app.util.roundTo
import app.util.roundToHundredths
import com.foodsoul.data.dto.cart.CartItem

object BonusCalculator {


    private fun proportionalBonuses(basket: CartManager, bonusesBasket: Double, bonusesToPay: Double): Double {
        // This total is the cart after discounts, with no delivery and no bonuses subtracted.
        val total = totalToPay(basket, withDiscount = true, withDelivery = false)
        // Scales accrued bonuses by the share of the total still paid in money. For example, 50
        // accrued, a total of 1000 and 200 paid with bonuses give 50*800/1000 = 40. A zero total
        // returns 0 instead of dividing by zero.
        return if (total.isZero()) 0.0 else bonusesBasket * (total - bonusesToPay) / total
    }

    /** Бонусы, начисляемые за позиции корзины, участвующие в начислении. */
    private fun accruedBonuses(basket: CartManager): Double {
        // The setting is a percentage that becomes a fraction: 5 gives 0.05. A missing setting
        // gives 0, so percentage-based accrual yields nothing.
        val itemsPercent = (SettingsPrefs.itemsPercent ?: 0.0).div(100F)
        var bonuses = 0.0
        basket.cartItems.filter { it.bonuses?.accrual == true }.forEach { cartItem ->
            bonuses += if (cartItem.chosenParameter.bonuses > 0) {
                // A fixed per-parameter bonus wins over the percentage: 10 bonuses with a count of
                // 3 give 30. Otherwise a discounted price of 500 at 5% gives 25.
                cartItem.chosenParameter.bonuses.times(cartItem.count)
            } else itemPriceMinusDiscount(cartItem).times(itemsPercent)
        }
        return bonuses
    }

    /** Максимальное доступное количество бонусов к списанию. */
    private fun maxWithdrawableBonuses(basket: CartManager): Double {
        val total = sumFiltered(basket) { it.bonuses?.withdraw == true }
        // Without a configured limit the percent is 0, so nothing can be withdrawn.
        val limit = SettingsPrefs.bonusesSettings?.ruleSettings?.withdraw?.items ?: 0
        val percent = limit.toFloat().div(100F)
        // Example: eligible items 1000, their discount 100 and a limit of 30 give (1000-100)*0.3 =
        // 270.
        return total
            .minus(DiscountCalculator.getDiscount(basket) { it.bonuses?.withdraw == true })
            .times(percent)
            .roundTo()
    }

    /** Бонусы, которые пользователь может списать по текущей корзине. */
    fun availableBonuses(basket: CartManager): Double {
        val balance = UserPrefs.getBalance()
        // With no balance the maximum is not computed at all.
        if (balance.isZero()) return 0.0
        // The result is capped both by the rounded balance and by the cart's withdraw limit.
        return minOf(balance.roundTo(), maxWithdrawableBonuses(basket))
    }

    /** Стоимость позиций, участвующих в бесплатной доставке, за вычетом скидки
     *  и, если так настроено, списанных бонусов. */
    fun bonusBase(basket: CartManager, bonusesToPay: Double): Double {
        val free = sumFiltered(basket) { it.cartSettings.freeDelivery == true }
            .minus(DiscountCalculator.getDiscount(basket) { it.cartSettings.freeDelivery == true })
        // Spent bonuses lower the free-delivery base only when this setting is explicitly true.
        return if (SettingsPrefs.bonusesSettings?.freeDelivery == true) {
            free - bonusesToPay
        } else free
    }

    /** Стоимость корзины для контроля минимальной суммы заказа. Вычитает
     *  списанные бонусы, если настройки не запрещают применять их к
     *  минимальной сумме. */
    fun amountAfterBonuses(basket: CartManager, bonusesToPay: Double): Double {
        val base = sumFiltered(basket) { it.cartSettings.minimumSum == true }
            .minus(DiscountCalculator.getDiscount(basket) { it.cartSettings.minimumSum == true })
        // Only an explicit false keeps bonuses in the sum, so a missing setting still deducts
        // them.
        val deducted = if (SettingsPrefs.bonusesSettings?.minimumSum == false) 0.0 else bonusesToPay
        return base - deducted
    }

    fun deliveryCost(basket: CartManager, bonusesToPay: Double): Double =
        if (isDeliveryFree(basket, bonusesToPay)) 0.0 else ShopStatus.getDeliveryCost()

    fun accrualBonuses(basket: CartManager, bonusesToPay: Double): Double {
        // A single offer with accrual disabled cancels all accrual for the cart.
        if (basket.getAllOffers().any { !it.accrualBonusesEnabled }) return 0.0
        val base = accruedBonuses(basket)
        // When the decrease setting is on, accrual shrinks in proportion to the bonuses spent.
        return if (!SettingsPrefs.isBonusesDecrease) {
            base.roundTo()
        } else proportionalBonuses(basket, base, bonusesToPay).roundTo()
    }

    fun minimumOrderSum(isPickup: Boolean): Double {
        val withoutDelivery = ShopStatus.getPickupMinimumSum()
        // A negative pickup minimum falls back to the general minimum order amount.
        return if (isPickup && withoutDelivery >= 0)
            withoutDelivery
        else ShopStatus.getMinOrderAmount()
    }

    fun itemPrice(cartItem: CartItem, withCount: Boolean = true, useOriginalPrice: Boolean = false) =
        calculatePrice(cartItem, if (withCount) cartItem.count else 1, useOriginalPrice).roundToHundredths()

    fun itemPriceMinusDiscount(cartItem: CartItem, withCount: Boolean = true, useOriginalPrice: Boolean = false): Double {
        // Subtracting the item discount can go below zero, so the price is clamped to 0 before
        // rounding.
        val price = itemPrice(cartItem, withCount, useOriginalPrice) - DiscountCalculator.getItemDiscount(cartItem)
        return (if (price < 0) 0.0 else price).roundToHundredths()
    }

    fun calculatePrice(cartItem: CartItem, forCount: Int, useOriginalPrice: Boolean = false, withModifiers: Boolean = true): Double {
        // Free items and non-positive counts cost nothing, whatever the parameter price is.
        if (cartItem.isFreeItem) return 0.0
        return if (forCount <= 0) return 0.0 else cartItem.chosenParameter.getCalculatedPriceFull(
                forCount, withModifiers, useOriginalPrice, cartItem.cartSettings.modifiersMultiplier
            )
    }

    /**
     * A null filter keeps every item.
     */
    fun sumFiltered(basket: CartManager, filter: ((CartItem) -> Boolean)?): Double =
        basket.cartItems
            .filter { filter?.invoke(it) ?: true }
            .fold(0.0) { acc, cartItem -> acc + itemPrice(cartItem) }

    fun totalToPay(
        basket: CartManager,
        bonusesToPay: Double = 0.0,
        withDiscount: Boolean = true,
        withDelivery: Boolean = true,
    ): Double {
        var total = cartTotal(basket)
        // With neither discount nor delivery, the raw cart total is returned and bonusesToPay is
        // ignored.
        if (!withDiscount && !withDelivery) return total
        if (withDiscount) total -= DiscountCalculator.getDiscount(basket)
        // Delivery is added only when pickup is not selected. Its cost depends on the bonuses paid
        // through the free-delivery check.
        if (withDelivery && !LocationPrefs.isPickupSelected()) total += deliveryCost(basket, bonusesToPay)
        if (bonusesToPay > 0) total -= bonusesToPay
        return total
    }

    /** Сумма всех позиций корзины без скидок и списанных бонусов. */
    fun cartTotal(basket: CartManager): Double = sumFiltered(basket, null)

    /** Бесплатна ли доставка для суммы, рассчитанной в [bonusBase]. */
    fun isDeliveryFree(basket: CartManager, bonusesToPay: Double): Boolean =
        ShopStatus.isFreeDelivery(bonusBase(basket, bonusesToPay), basket)

    fun isMinimumSumReached(basket: CartManager): Boolean {
        // Any offer flagged to ignore the minimum sum makes the check pass at once.
        val ignored = basket.getAllOffers().any { it.ignoreInMinimumSumEnabled }
        if (ignored) return true
        // Uses the bonuses stored on the basket and the pickup minimum when pickup is selected.
        return amountAfterBonuses(basket, basket.bonusesToPay) >= minimumOrderSum(LocationPrefs.isPickupSelected())
    }
}
