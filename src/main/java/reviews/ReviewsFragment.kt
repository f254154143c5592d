/*
 * Reviews screen with a feedback form, an all/mine switch, a toolbar complaint icon and
 * pull-to-refresh. Feedback kinds load once and are kept for the complaint form. The list loads
 * first with loadCache true, then with false on every refresh, switch or send. Sending from the
 * list or the complaint sheet goes through sendFeedback, which runs the caller's step on success
 * and reloads the list.
 */
package reviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.branch.select.BaseFragment
import app.command.FeedBacksRequest
import app.command.OrderFeedBackRequest
import app.command.SendFeedbackCommand
import app.complaint.ComplaintFeedbackView
import app.complaint.FeedbackListType
import app.feedback.FeedbackAdapter
import app.observer.ReportingObserver
import app.sheet.ActionListener
import app.toolbar.ToolbarIconController
import app.util.getAccentColor
import app.util.showChildBottomDialog
import app.util.showMessageDialog
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.dto.feedback.OrderFeedBack
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R

/**
 * Отзывы: форма отзыва, список всех отзывов или только своих, жалоба из меню экрана
 */
class ReviewsFragment : BaseFragment(), ActionListener {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var progressView: ActionListener
    private val adapter = FeedbackAdapter()
    private var listType = FeedbackListType.FEEDBACK_ALL
    private var feedbackKinds: List<OrderFeedBack>? = null

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reviews, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.reviews_toolbar)
        setupToolbar(toolbar)
        toolbar.addIcon(ToolbarIconController().apply {
            setIconRes(R.drawable.ic_complaint)
            setOnClick { showComplaintForm() }
        }, R.string.feedback_type_complaint)
        // The view with this id must implement ActionListener; the cast throws otherwise.
        progressView = view.findViewById<View>(R.id.reviews_progress) as ActionListener
        refreshLayout = view.findViewById(R.id.reviews_refresh)
        refreshLayout.setColorSchemeColors(context.getAccentColor())
        // A manual refresh passes false for loadCache.
        refreshLayout.setOnRefreshListener { loadFeedbacks(false) }

        // Flipping the switch changes the list type in both the fragment and the adapter, then
        // reloads.
        adapter.onCheckedChanged = { onlyMine ->
            listType = if (onlyMine) FeedbackListType.FEEDBACK_USER else FeedbackListType.FEEDBACK_ALL
            adapter.listType = listType
            loadFeedbacks(false)
        }
        // Only the text and id are used; the id is narrowed to Int for the request.
        adapter.onFeedbackSend = { text, _, _, feedbackId ->
            sendFeedback(feedbackId.toInt(), text) { adapter.clearSendItem() }
        }
        view.findViewById<RecyclerView>(R.id.reviews_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ReviewsFragment.adapter
        }
        loadFeedbackKinds()
        // The first load passes true for loadCache; later reloads pass false.
        loadFeedbacks(true)
    }

    private fun loadFeedbackKinds() {
        val observer = ReportingObserver<OrderFeedBackResponse>().apply {
            setOnSuccess {
                feedbackKinds = it.data
                adapter.showResponse(it)
            }
        }
        dataSource().execute(OrderFeedBackRequest(), observer)
    }

    private fun loadFeedbacks(loadCache: Boolean) {
        val observer = ReportingObserver<FeedBackResponse>().apply {
            setDisposable(this@ReviewsFragment)
            // Only a missing connection is reported; other load errors show nothing here.
            setOnError { if (it is NoInternetException) showMessageDialog(R.string.error_loading) {} }
            setOnSuccess { adapter.setItems(it.feedBacks.orEmpty()) }
        }
        dataSource().load(FeedBacksRequest(listType, FEEDBACKS_LIMIT, null), observer, loadCache)
    }

    private fun sendFeedback(feedbackId: Int, text: String, onSent: () -> Unit) {
        val observer = ReportingObserver<SuccessResponse>().apply {
            setDisposable(this@ReviewsFragment)
            // A missing connection gets the loading error, anything else the generic feedback
            // error.
            setOnError { showMessageDialog(if (it is NoInternetException) R.string.error_loading else R.string.feedback_error) {} }
            setOnSuccess {
                // The caller's step runs first (clearing the form or closing the sheet), then the
                // confirmation and a fresh list.
                onSent()
                showMessageDialog(R.string.feedback_sent) {}
                loadFeedbacks(false)
            }
        }
        dataSource().execute(SendFeedbackCommand(feedbackId, text), observer)
    }

    private fun showComplaintForm() {
        // If the kinds haven't loaded or none is a complaint, the icon does nothing.
        val complaintId = feedbackKinds?.firstOrNull { it.type == FeedBackType.COMPLAINT }?.id ?: return
        val complaintView = ComplaintFeedbackView.create(context)
        val dialog = showChildBottomDialog(complaintView)
        complaintView.setOnSendListener { text -> sendFeedback(complaintId, text) { dialog.dismissDialog() } }
    }

    override fun onAction() {
        // While the pull spinner is showing, the separate progress view stays hidden.
        if (!refreshLayout.isRefreshing) progressView.onAction()
    }

    override fun onDismiss() {
        // Both indicators are cleared, whichever one was shown.
        refreshLayout.isRefreshing = false
        progressView.onDismiss()
    }

    companion object {
        private const val FEEDBACKS_LIMIT = 50

        fun newInstance(): ReviewsFragment = ReviewsFragment()
    }
}
