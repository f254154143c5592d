/*
 * Shows one order from history and the actions on it. The order id comes from the arguments, and
 * loadOrder fetches that order and hands it to the root OrderDetailsView. That view's buttons call
 * back into cancel, repeat, pay and feedback. Cancelling and returning from the web payment screen
 * both reload the order, and repeat and pay rely on the last order that loaded.
 */
package orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.branch.select.BaseFragment
import app.cart.CartItemResolver
import app.command.CancelOrderCommand
import app.command.OrderHistoryRequest
import app.dialog.addOkButton
import app.navigation.ScreenFactory
import app.navigation.listenForResult
import app.observer.ReportingObserver
import app.order.OrderView
import app.util.getAppComponent
import app.util.getStringOrEmpty
import app.util.showDialog
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.CancelOrderResponse
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import payment.WebPaymentFragment
import app.branch.BranchDataHolder
import ru.FoodSoul.KrasnodarNet.R

/**
 * Заказ из истории: его состав и статус; отмена, повтор в корзину, оплата на сайте и отзыв
 */
class OrderDetailsFragments : BaseFragment() {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so callbacks arriving later find null and
     * skip the view.
     */
    private var orderView: OrderView? = null
    /**
     * Last loaded order; repeat and pay return early while it is null.
     */
    private var order: Order? = null

    private val orderId: String
        get() = arguments?.getString(EXTRA_ORDER_ID).orEmpty()

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_order_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FSToolbar>(R.id.orderDetailsToolbar).let {
            setupToolbar(it)
            it.setTitle(R.string.order_details_title)
        }
        // The inflated layout's root must be an OrderDetailsView, otherwise this cast throws.
        orderView = (view as OrderDetailsView).apply {
            setCancelClick(::cancelOrder)
            setRepeatClick(::repeatOrder)
            setPayClick(::payOrder)
            setWriteFeedback { getAppComponent().navigateTo(ScreenFactory.reviewsScreen(), false) }
        }
        // When the payment page reports back, the order is fetched again so its status and pay
        // button match the server.
        listenForResult(WebPaymentFragment.REQUEST_PAYMENT) { loadOrder() }
        loadOrder()
    }

    override fun onDestroyView() {
        orderView = null
        super.onDestroyView()
    }

    private fun loadOrder() {
        val observer = ReportingObserver<OrderHistoryResponse>().apply {
            setDisposable(orderView)
            // Only the first order in the response is used; null or empty data leaves the screen
            // and the stored order as they were.
            setOnSuccess { response ->
                response.data?.firstOrNull()?.let {
                    order = it
                    orderView?.showOrder(it)
                }
            }
        }
        dataSource().execute(OrderHistoryRequest(orderId), observer)
    }

    private fun cancelOrder() {
        val observer = ReportingObserver<CancelOrderResponse>().apply {
            setDisposable(orderView)
            setOnError { error -> showDialog(error.message) { addOkButton {} } }
            // After a cancel the order is reloaded rather than changed locally.
            setOnSuccess { loadOrder() }
        }
        dataSource().execute(CancelOrderCommand(orderId), observer)
    }

    /** Позиции заказа, которые есть в меню сейчас, снова в корзине; о пропавших говорит диалог */
    private fun repeatOrder() {
        val cart = order?.cart ?: return
        val branchData = BranchDataHolder.getBranchData() ?: return
        val namesNotAdded = ArrayList<String>()
        // buildCartItems returns the items it could match against the branch data and writes the
        // names of the others into namesNotAdded; every returned item goes to the cart.
        CartItemResolver.buildCartItems(cart, namesNotAdded, branchData).forEach { cartManager().addCartItem(it) }
        if (namesNotAdded.isEmpty()) {
            menuController()?.setCurrentItem(MenuTypeItem.BASKET)
            return
        }
        // Missing names are joined with ", " into the message, so two missing dishes A and B give
        // "A, B". The basket opens only after OK.
        showDialog(getStringOrEmpty(R.string.order_repeat_not_added).format(namesNotAdded.joinToString())) {
            addOkButton { menuController()?.setCurrentItem(MenuTypeItem.BASKET) }
        }
    }

    private fun payOrder() {
        val urlBack = order?.urlBack ?: return
        getAppComponent().navigateTo(ScreenFactory.webPaymentUrlScreen(orderId, urlBack), false)
    }

    companion object {
        private const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"

        fun newInstance(orderId: String) = OrderDetailsFragments().apply {
            arguments = Bundle().apply { putString(EXTRA_ORDER_ID, orderId) }
        }
    }
}
