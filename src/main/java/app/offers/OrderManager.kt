package app.offers

import android.content.Context
import app.core.CartManager

/**
 * Можно ли оформить заказ с текущей корзиной там, куда он сейчас оформляется
 */
class OrderManager(private val cartManager: CartManager) {

    /** Заведение принимает заказы (или предзаказы) и корзина набрала минимальную сумму района или точки */
    fun isOrderAllowed(context: Context): Boolean =
        OrderAvailability.checkAvailability(context) && BonusCalculator.isMinimumSumReached(cartManager)
}
