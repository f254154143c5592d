/*
 * The cart screen redraws everything in render. render runs when the view is created, on each
 * CartManager update through the registered listener, and in the callback after offers are
 * reapplied. A quantity change updates the cart and then reapplies offers under this fragment's
 * key. onDestroyView clears that key's offers and removes the listener. Checkout checks the
 * minimum sum through MinSumDialog first, then CheckoutValidator, and only then opens the order
 * screen with the current total.
 */
package basket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activity.BaseActivity
import app.animation.CostAnimator
import app.branch.select.BaseFragment
import app.core.CartManager
import app.navigation.ScreenFactory
import app.offers.BonusCalculator
import app.offers.CheckoutValidator
import app.offers.DiscountCalculator
import app.offers.OfferApplier
import app.prefs.LocationPrefs
import app.util.formatCurrency
import app.util.getAppComponent
import app.util.getStringOrEmpty
import app.util.updateVisibility
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.costView.CostTextView
import di.AppComponent
import javax.inject.Inject
import ru.FoodSoul.KrasnodarNet.R

/**
 * Корзина: позиции со скидками акций, подарки на выбор, итог и переход к оформлению заказа
 */
class BasketFragment : BaseFragment() {

    @Inject lateinit var offerApplier: OfferApplier

    /**
     * The callbacks are method references bound to this fragment, so the adapter can exist before
     * the view does.
     */
    private val adapter = BasketAdapter(::increaseItem, ::decreaseItem, ::openItem)
    private val cartListener = object : CartManager.CartListener {
        override fun onUpdate() = render()
    }

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_basket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.basketToolbar))
        view.findViewById<RecyclerView>(R.id.basketList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BasketFragment.adapter
        }
        view.findViewById<PrimaryButtonView>(R.id.basketCheckout).apply {
            setTitle(getStringOrEmpty(R.string.basket_checkout))
            setOnClickListener { checkout() }
        }
        // Registration pairs with the removal in onDestroyView; until then, each cart update calls
        // render.
        cartManager().addUpdateListener(cartListener)
        render()
        // Offers are recalculated each time the view is created, so a recreated view reflects the
        // current cart.
        applyOffers()
    }

    override fun onDestroyView() {
        cartManager().removeUpdateListener(cartListener)
        offerApplier.clearOffers(FRAGMENT_KEY)
        super.onDestroyView()
    }

    private fun applyOffers() = offerApplier.applyOffers(FRAGMENT_KEY) { render() }

    private fun render() {
        // The cart listener or the offer callback can still call render after the view is gone,
        // and then it does nothing.
        val view = view ?: return
        val cart = cartManager()
        view.findViewById<View>(R.id.basketEmpty).updateVisibility(cart.isEmpty)
        view.findViewById<View>(R.id.basketContent).updateVisibility(!cart.isEmpty)
        adapter.setItems(cart.cartItems)
        renderGiftOffers(view.findViewById(R.id.basketOffers), cart)

        // The discount line shows only for a positive discount, but its text is formatted either
        // way.
        val discount = DiscountCalculator.getDiscount(cart)
        view.findViewById<TextView>(R.id.basketDiscount).apply {
            text = getStringOrEmpty(R.string.basket_discount).format(discount.formatCurrency())
            updateVisibility(discount > 0)
        }
        // The delivery line needs delivery mode and a non-empty cart; the delivery cost and the
        // total both use the bonuses currently chosen for payment.
        val isDelivery = !LocationPrefs.isPickupSelected()
        view.findViewById<TextView>(R.id.basketDelivery).apply {
            text = getStringOrEmpty(R.string.basket_delivery).format(BonusCalculator.deliveryCost(cart, cart.bonusesToPay).formatCurrency())
            updateVisibility(isDelivery && !cart.isEmpty)
        }
        val total = BonusCalculator.totalToPay(cart, cart.bonusesToPay)
        CostAnimator.animateCost(view.findViewById<CostTextView>(R.id.basketTotal), total)
        view.findViewById<PrimaryButtonView>(R.id.basketCheckout).setPrice(total)
    }

    /** Акции «подарок на выбор», подарки которых ещё не выбраны */
    private fun renderGiftOffers(container: LinearLayout, cart: CartManager) {
        container.removeAllViews()
        // Offers whose free item is already satisfied are filtered out; a click does nothing
        // unless the host activity is a BaseActivity.
        cart.getAvailableOffers().filterNot(offerApplier::isFreeItemSatisfied).forEach { offer ->
            val offerView = LayoutInflater.from(container.context).inflate(R.layout.list_item_basket_offer, container, false)
            offerView.findViewById<TextView>(R.id.basketOfferName).text = offer.name
            offerView.findViewById<TextView>(R.id.basketOfferDescription).text = offerApplier.getOfferDescription(offer)
            offerView.setOnClickListener { (activity as? BaseActivity)?.let { offerApplier.tryAddFreeItem(it, offer) } }
            container.addView(offerView)
        }
        // The whole block hides when no offer is left to choose.
        container.updateVisibility(container.childCount > 0)
    }

    private fun increaseItem(item: CartItem) {
        // Offers are reapplied after each quantity change, and render runs again in their
        // callback.
        cartManager().incrementItem(item)
        applyOffers()
    }

    private fun decreaseItem(item: CartItem) {
        cartManager().decrementItem(item)
        applyOffers()
    }

    /** Позицию с модификаторами можно изменить на экране модификаторов */
    private fun openItem(item: CartItem) {
        // Items with null or empty modifier groups ignore taps.
        if (item.chosenParameter.modifiersGroupsId.isNullOrEmpty()) return
        getAppComponent().navigateTo(ScreenFactory.modifiersCartScreen(item), false)
    }

    private fun checkout() {
        val cart = cartManager()
        // When the minimum sum is not reached, the dialog is the only result and validation never
        // runs.
        if (!BonusCalculator.isMinimumSumReached(cart)) {
            MinSumDialog(context, cart).apply {
                listener = object : MinSumDialog.MinSumListener {
                    // окно закрывается само, покупатель остаётся в корзине
                    override fun onConfirm() = Unit

                    override fun onGoToMenu() {
                        menuController()?.setCurrentItem(MenuTypeItem.MENU)
                    }
                }
            }.show()
            return
        }
        if (!CheckoutValidator.isReadyToOrder(context)) return
        // The total is recomputed at tap time rather than taken from the last render.
        getAppComponent().navigateTo(ScreenFactory.processOrderScreen(BonusCalculator.totalToPay(cart, cart.bonusesToPay)), false)
    }

    companion object {
        /**
         * The key under which this screen's offers are applied and cleared.
         */
        private const val FRAGMENT_KEY = "BasketFragment"

        fun newInstance() = BasketFragment()
    }
}
