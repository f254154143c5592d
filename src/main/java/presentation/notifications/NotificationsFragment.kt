/*
 * Shows a paged notification list inside a swipe-to-refresh container, with an empty-state button
 * that switches the side menu to its MENU item. onViewCreated binds views and wires the listeners,
 * and onStart either loads the first page (cache allowed, progress shown) or refills an empty
 * adapter from the kept list. The adapter's load-more callback fetches older pages keyed by the
 * last shown notification's id and appends them. As an ActionListener, the fragment forwards
 * onAction and onDismiss to the progress view, with onAction gated by progressEnabled.
 */
package presentation.notifications

import adapters.NotificationsController
import analytics.Analytics
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.branch.select.BaseFragment
import app.command.NotificationsRequest
import app.dialog.addOkButton
import app.observer.CallbackObserver
import app.observer.ReportingObserver
import app.sheet.ActionListener
import app.util.getAccentColor
import app.util.getStringOrEmpty
import app.util.isAdapterEmpty
import app.util.isNotEmptyCollection
import app.util.isNullOrEmpty
import app.util.setGone
import app.util.setVisible
import app.util.updateVisibility
import app.util.showDialog
import com.foodsoul.data.dto.Notification
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.NotificationResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import com.foodsoul.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import ru.FoodSoul.KrasnodarNet.R

class NotificationsFragment : BaseFragment(), ActionListener {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * bindViews casts the layout's progress view with as, so that view must implement
     * ActionListener or binding throws ClassCastException.
     */
    private lateinit var progressView: ActionListener
    private lateinit var emptyNotify: ShadowNotifyButton
    private val notificationsAdapter: NotificationsController by lazy { NotificationsController() }

    private var layoutManager: FSStaggeredGridLayoutManager? = null
    /**
     * Holds the most recent non-empty first page from a successful load, so onStart can refill the
     * adapter without a new request.
     */
    private var notifications: List<Notification>? = null
    /**
     * Set from loadNotifications' showProgress: false during pull-to-refresh, so only the swipe
     * spinner shows and the progress view stays hidden.
     */
    private var progressEnabled: Boolean = true



    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        emptyNotify.setContent(getStringOrEmpty(R.string.notification_empty), null)
        emptyNotify.setButtonVisibility(false)
        emptyNotify.updateVisibility(false)

        setupToolbar(view.findViewById<FSToolbar>(R.id.notifications_toolbar))

        refreshLayout.setColorSchemeColors(context.getAccentColor())
        layoutManager =
                FSStaggeredGridLayoutManager(context, 1)
        // Assigned here rather than in bindViews, but still before onStart, whose load callbacks
        // and showEmptyState use it.
        recyclerView = view.findViewById(R.id.list_notification)
        recyclerView.layoutManager = layoutManager

        recyclerView.apply {
            refreshLayout.setOnRefreshListener { refreshNotifications() }

            // The adapter may pass null as the last notification, in which case no older page is
            // requested.
            notificationsAdapter.setOnLoadMoreListener { lastNotify ->
                lastNotify?.let { requestOlderNotifications(it) }
            }

            adapter = notificationsAdapter

            emptyNotify.setOnClickListener {
                onEmptyButtonClick()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // When a list is kept, the items are only reset if the adapter is empty, so older pages
        // already appended by load-more are not dropped.
        if (notifications.isNullOrEmpty()) {
            loadNotifications(true, loadCache = true, clearCache = false)
        } else {
            if (notificationsAdapter.isAdapterEmpty()) {
                notificationsAdapter.setItems(notifications)
                emptyNotify.setGone()
            }
        }
    }

    override fun onAction() {
        if (progressEnabled) {
            progressView.onAction()
        }
    }

    override fun onDismiss() {
        // Clears the swipe spinner as well, since a pull-to-refresh shows it even when onAction
        // skipped the progress view.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
        progressView.onDismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the grid columns after rotation or other configuration changes.
        layoutManager?.updateSpanCount()
    }

    private fun requestOlderNotifications(lastNotify: Notification) {
        // The request pairs the last item's id with the adapter's current last position; on
        // success the response is appended, and only a NoInternetException gets a dialog here.
        val position = notificationsAdapter.lastPosition()
        val request = NotificationsRequest(lastNotify.id, position)
        val observer: CallbackObserver<NotificationResponse> = ReportingObserver()

        observer.setOnError { t ->
            when (t) {
                is NoInternetException -> {
                    context.showDialog(getString(R.string.error_loading)) {
                        addOkButton { }
                    }
                }
            }
        }
        observer.setOnSuccess { response ->
            notificationsAdapter.addItems(response.notifications)
        }
        dataSource().execute(request, observer)
    }

    private fun loadNotifications(
        showProgress: Boolean,
        loadCache: Boolean,
        clearCache: Boolean
    ) {
        progressEnabled = showProgress
        val position = notificationsAdapter.lastPosition()
        // Cleared before the request and set again only on success, so a failed load leaves the
        // adapter not loaded.
        notificationsAdapter.setLoaded(false)
        // Unlike the load-more request, no notification id is passed.
        val requestNotificationData = NotificationsRequest(null, position)
        val observer: CallbackObserver<NotificationResponse> = ReportingObserver()

        observer.setDisposable(this)
        // On dispose, the list is shown again and the empty state hidden.
        observer.setOnDispose {
            recyclerView.setVisible()
            emptyNotify.setGone()
        }
        observer.setOnError { error ->
            when (error) {
                is NoInternetException -> {
                    // With no connection, the whole refresh container is hidden and the empty
                    // state shown; other errors leave the views unchanged.
                    refreshLayout.setGone()
                    showEmptyState()
                }
            }
        }
        observer.setOnSuccess { response ->
            notificationsAdapter.setLoaded(true)
            val notifications = response.notifications
            // An empty result hides the refresh container, so the empty-state button is shown
            // instead of the list and pull-to-refresh is unavailable until another load.
            refreshLayout.updateVisibility(notifications.isNotEmptyCollection())
            if (notifications.isNotEmptyCollection()) {
                this.notifications = notifications
                notificationsAdapter.setItems(notifications)
            } else {
                showEmptyState()
            }
        }
        // loadCache decides whether cached data may serve this request; clearCache is not passed
        // on.
        dataSource().load(requestNotificationData, observer, loadCache)
    }

    private fun showEmptyState() {
        recyclerView.setGone()
        emptyNotify.setVisible()
    }

    private fun onEmptyButtonClick() {
        // Does nothing when menuController() returns null.
        menuController()?.setCurrentItem(MenuTypeItem.MENU)
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun bindViews(view: View) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_notification)
        emptyNotify = view.findViewById(R.id.empty_image_notification)
        progressView = view.findViewById<View>(R.id.progress_view_notification) as ActionListener
    }

    private fun refreshNotifications() {
        Analytics.onPullToRefresh()
        // A pull-to-refresh skips the progress view and bypasses the cache.
        loadNotifications(showProgress = false, loadCache = false, clearCache = true)
    }

    companion object {
        fun create() = NotificationsFragment()
    }

}
