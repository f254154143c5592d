/*
 * Lists the client's orders page by page and drives web payment for a just-placed order. Pages
 * load through loadOrders, and the adapter reports the last shown row to ask for more. When the
 * arguments carry an order id to pay, the page address is fetched and the payment screen opened.
 * That screen's result, the order id, triggers checkPayment, which confirms payment with the
 * server and reloads the list from the first page. payUseCase is attached to this screen before
 * any of that.
 */
package orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.branch.select.BaseFragment
import app.command.OrderHistoryCommand
import app.command.OrderHistoryRequest
import app.command.SendWebOrderCommand
import app.dialog.addOkButton
import app.navigation.ScreenFactory
import app.navigation.listenForResult
import app.observer.ReportingObserver
import app.order.PayUseCase
import app.sheet.ActionListener
import app.util.getAppComponent
import app.util.showDialog
import app.util.updateVisibility
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import javax.inject.Inject
import payment.WebPaymentFragment
import ru.FoodSoul.KrasnodarNet.R

/**
 * История заказов клиента по страницам; открытая после заказа с оплатой на сайте, сразу ведёт на страницу
 * оплаты этого заказа и, когда оплата закончилась, проверяет её
 */
class OrderHistoryFragments : BaseFragment(), ActionListener {

    @Inject
    lateinit var payUseCase: PayUseCase

    /**
     * Created with the fragment, before any view exists; taps open order details and the last
     * shown row asks for the next page.
     */
    private val adapter = OrderHistoryAdapter(::openOrder, ::loadNextPage)
    /**
     * True when the last page came back with at least PAGE_SIZE orders, so more may exist.
     */
    private var lastPageFull = false
    /**
     * Set while a page request is running, so repeated binds of the last row don't start duplicate
     * requests.
     */
    private var loading = false

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_order_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        payUseCase.attach(this)
        view.findViewById<FSToolbar>(R.id.orderHistoryToolbar).let {
            setupToolbar(it)
            it.setTitle(R.string.title_order_history)
        }
        view.findViewById<RecyclerView>(R.id.orderHistoryList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@OrderHistoryFragments.adapter
        }
        // The payment screen posts the order id; a result that is not a String is ignored.
        listenForResult(WebPaymentFragment.REQUEST_PAYMENT) { orderId -> (orderId as? String)?.let(::checkPayment) }
        loadOrders(null)
        // The id is removed from the arguments before payment opens, so a later recreation of this
        // view doesn't open payment again.
        arguments?.getString(EXTRA_PAY_ORDER_ID)?.let { orderId ->
            arguments?.remove(EXTRA_PAY_ORDER_ID)
            openPayment(orderId)
        }
    }

    private fun openOrder(order: Order) =
        getAppComponent().navigateTo(ScreenFactory.orderHistoryDetailsScreen(order.id), false)

    private fun loadNextPage(last: Order) {
        // Example: pages of 20 and then 7 orders. After the second page lastPageFull is false, and
        // binding the last row loads nothing more.
        if (lastPageFull && !loading) loadOrders(last.id)
    }

    /** Страница заказов после [lastId] (первая, если null) */
    private fun loadOrders(lastId: String?) {
        loading = true
        val observer = ReportingObserver<OrderHistoryResponse>().apply {
            setDisposable(this@OrderHistoryFragments)
            setOnError { loading = false }
            setOnSuccess { response ->
                loading = false
                val orders = response.data.orEmpty()
                // A page shorter than PAGE_SIZE is taken as the end of the list.
                lastPageFull = orders.size >= PAGE_SIZE
                // A null lastId means a first-page load, which replaces the list; otherwise the
                // page is appended.
                if (lastId == null) adapter.setItems(orders) else adapter.addItems(orders)
                // Checked after every load, so the empty placeholder hides as soon as any order
                // exists.
                view?.findViewById<View>(R.id.orderHistoryEmpty)?.updateVisibility(adapter.itemCount == 0)
            }
        }
        dataSource().execute(OrderHistoryCommand(lastId, PAGE_SIZE), observer)
    }

    /** Страница оплаты, которую сервер назвал для заказа */
    private fun openPayment(orderId: String) {
        val observer = ReportingObserver<OrderHistoryResponse>().apply {
            // If the order or its urlBack is missing, nothing opens.
            setOnSuccess { response ->
                val urlBack = response.data?.firstOrNull()?.urlBack ?: return@setOnSuccess
                getAppComponent().navigateTo(ScreenFactory.webPaymentUrlScreen(orderId, urlBack), false)
            }
        }
        dataSource().execute(OrderHistoryRequest(orderId), observer)
    }

    /** Оплата закончилась: сервер отвечает, оплачен ли заказ */
    private fun checkPayment(orderId: String) {
        val observer = ReportingObserver<SendWebOrderResponse>().apply {
            setDisposable(this@OrderHistoryFragments)
            setOnError { error ->
                showDialog(error.message) { addOkButton {} }
                // Whether or not the check succeeded, the first page is reloaded so statuses are
                // current.
                loadOrders(null)
            }
            setOnSuccess {
                payUseCase.showResult(true, null)
                loadOrders(null)
            }
        }
        dataSource().execute(SendWebOrderCommand(orderId), observer)
    }

    override fun onAction() {
        view?.findViewById<View>(R.id.orderHistoryProgress)?.updateVisibility(true)
    }

    override fun onDismiss() {
        view?.findViewById<View>(R.id.orderHistoryProgress)?.updateVisibility(false)
    }

    companion object {
        private const val EXTRA_PAY_ORDER_ID = "EXTRA_PAY_ORDER_ID"
        private const val PAGE_SIZE = 20

        fun newInstance() = OrderHistoryFragments()

        /** История, которая сразу открывает оплату заказа [orderId]; страницу оплаты [payment] называет сервер */
        @Suppress("UNUSED_PARAMETER")
        fun newPayInstance(orderId: String, payment: Payment) = OrderHistoryFragments().apply {
            arguments = Bundle().apply { putString(EXTRA_PAY_ORDER_ID, orderId) }
        }
    }
}
