/*
 * Shows the informing special offers from branch data as a list, with an empty-state icon,
 * pull-to-refresh and a progress view. loadSales first renders any cached branch data, then sends
 * a request whose success goes through the same handleBranchData and applySales path, which keeps
 * the expanded state of sales already on screen. onStart loads only while the adapter is empty,
 * and a swipe reloads with the cache skipped. onAction shows progress unless the swipe indicator
 * is already spinning, and onDismiss clears both.
 */
package sales

import vector.VectorDrawableBuilder
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.branch.select.BaseFragment
import app.command.BranchDataRequest
import app.observer.ReportingObserver
import app.sheet.ActionListener
import app.util.getAccentColor
import app.util.getThemeColor
import app.util.isAdapterEmpty
import app.util.setGone
import app.util.setVisible
import app.branch.BranchDataHolder
import com.foodsoul.data.dto.sale.Sale
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import adapters.SalesAdapter
import ru.FoodSoul.KrasnodarNet.R
import di.AppComponent

class SalesFragment: BaseFragment(), ActionListener {

    private lateinit var salesRecyclerView: RecyclerView
    private var progressView: View? = null
    private lateinit var emptyView: ImageView
    private var refreshLayout: SwipeRefreshLayout? = null
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    /**
     * Held by the fragment rather than the view, so its sales outlive view recreation; onStart
     * relies on this to skip reloading.
     */
    private val adapter: SalesAdapter by lazy {
        SalesAdapter()
    }

    /**
     * Colours come from theme attributes, so the empty icon follows the current theme; paths 3 and
     * 5 are stroked, the others filled.
     */
    private fun createEmptyIcon(): Drawable {
        val mainColor = context.getThemeColor(R.attr.colorEmptyIconMain)
        val lightColor = context.getThemeColor(R.attr.colorEmptyIconLight)
        val icon = VectorDrawableBuilder(context, R.drawable.empty_sales)
        icon.path("path_1").fillColor(mainColor)
        icon.path("path_2").fillColor(mainColor)
        icon.path("path_3").strokeColor(mainColor)
        icon.path("path_4").fillColor(mainColor)
        icon.path("path_5").strokeColor(lightColor)
        return icon
    }

    private fun handleBranchData(cache: BranchDataResponse) {
        val specialOffers = cache.specialOffers
        // Only offers flagged as informing become sales; missing offers give null, which
        // applySales treats like an empty list.
        val sales = specialOffers?.filter { it.isInforming }?.map { Sale(it) }
        applySales(sales)
    }

    private fun setupRecyclerView() {
        // Also runs from a delayed post after a configuration change, by which time the view may
        // be gone.
        if (view == null || lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        // Clearing both first makes the RecyclerView drop its old layout before the fresh manager
        // and the same adapter are attached.
        salesRecyclerView.adapter = null
        salesRecyclerView.layoutManager = null
        salesRecyclerView.adapter = adapter
        salesRecyclerView.layoutManager = layoutManager
    }

    private fun applySales(sales: List<Sale>?) {
        if (sales == null || sales.isEmpty())
            showEmptyView()
        else {
            emptyView.setGone()
            salesRecyclerView.setVisible()
        }

        // keep the expanded state of sales already shown
        sales?.let { salesList ->
            val adapterList = adapter.sales
            // Example: if id 7 is expanded on screen and the new list has id 7, the new item
            // starts expanded; ids not on screen keep their own state.
            salesList.forEach { item ->
                val adapterItem = adapterList.firstOrNull { it.id == item.id }
                adapterItem?.let { item.isShowDetail = it.isShowDetail }
            }
        }
        // A null list clears the adapter.
        adapter.sales = sales.orEmpty()
    }

    private fun showEmptyView() {
        salesRecyclerView.setGone()
        emptyView.setVisible()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sales, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        salesRecyclerView = view.findViewById(R.id.sales_recyclerView)
        setupRecyclerView()

        val toolbar = view.findViewById<FSToolbar>(R.id.sales_toolbar)
        setupToolbar(toolbar)
        emptyView = view.findViewById(R.id.empty_view_sales)
        emptyView.setImageDrawable(createEmptyIcon())

        progressView = view.findViewById(R.id.progress_view)

        refreshLayout = view.findViewById(R.id.sales_view_refresh)
        refreshLayout?.let { it.setColorSchemeColors(context.getAccentColor()) }
        refreshLayout?.setOnRefreshListener {
            // Passing false skips the cache, so the request runs with the fragment handed to
            // setDisposable while the swipe indicator is showing.
            loadSales(false)
        }

    }

    override fun onStart() {
        super.onStart()
        // Returning to a fragment that already has sales keeps them without a new request.
        if (adapter.isAdapterEmpty()) {
            loadSales()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Recreated by setupRecyclerView when the view is built again.
        layoutManager = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The rebuild waits 50 ms; the guard in setupRecyclerView covers a view destroyed in the
        // meantime.
        salesRecyclerView.postDelayed({ setupRecyclerView() }, 50)
    }

    fun loadSales(loadCache: Boolean = true) {
        // Cache is read only when loadCache is true, and the same flag goes to the data source.
        val cache = if (loadCache) BranchDataHolder.getBranchData() else null
        cache?.let { handleBranchData(it) }
        val branchDataRequest = BranchDataRequest()
        val branchDataResponse = ReportingObserver<BranchDataResponse>().apply {
            // progress is only shown when nothing was taken from the cache
            setDisposable(if (cache == null) this@SalesFragment else null)
            // Only a missing connection switches to the empty view; other errors leave the current
            // content.
            setOnError { when(it) {
                is NoInternetException -> showEmptyView()
            } }
            setOnSuccess { handleBranchData(it) }
        }
        dataSource().load(branchDataRequest, branchDataResponse, loadCache)
    }

    override fun onAction() {
        refreshLayout?.let {
            // Skips the progress view while the swipe indicator spins, so two indicators never
            // show together.
            if (!it.isRefreshing) progressView?.setVisible()
        }
    }

    override fun onDismiss() {
        // Stops the swipe indicator only if it is running, then hides progress.
        refreshLayout?.takeIf { it.isRefreshing }?.let { it.isRefreshing = false }
        progressView?.setGone()
    }

    companion object {

        fun newInstance(): SalesFragment {
            return SalesFragment()
        }
    }
}
