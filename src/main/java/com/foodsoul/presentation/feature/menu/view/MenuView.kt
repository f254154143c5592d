/*
 * Menu screen container whose child views are looked up lazily, on first use after inflation. The
 * host passes adapters and categories through setAdapter, setup and renderCategories; the stored
 * list is used for label filtering and for isOffline. A label tap goes to showLabel, which lists
 * every food carrying that label in an overlay list above the categories; a null label or a
 * missing dependency hides the overlay. Category chips scroll the main list to their section.
 * bindHeader works out the order terms from prefs, ShopStatus and BonusCalculator, for the
 * one-line summary and for the optional HeaderMenuView, and runs on cart updates and data loads.
 */
package com.foodsoul.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.animation.CostAnimator
import app.cart.FoodFlattener
import app.core.CartManager
import app.menu.HeaderMenuModel
import app.menu.adapter.CategoryLabelAdapter
import app.menu.adapter.FoodListAdapter
import app.menu.adapter.FoodSectionAdapter
import app.menu.adapter.LabelAdapter
import app.offers.BonusCalculator
import app.offers.ShopStatus
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.util.formatCurrency
import app.util.getStringOrEmpty
import app.util.updateVisibility
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.LightCategoryFood
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.presentation.base.view.PickupDeliverySwitcherView
import com.foodsoul.presentation.base.view.costView.CostTextView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import favorites.FavoriteStore
import specialoffers.InformingOffersAdapter
import ru.FoodSoul.KrasnodarNet.R

/**
 * Экран меню: категории с блюдами, фильтр по меткам (показывается поверх категорий), лента акций,
 * условия заказа и кнопка корзины с суммой
 */
class MenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up on every access and nullable.
     */
    val toolbar: FSToolbar? get() = findViewById(R.id.menuToolbar)

    /**
     * Each lazy lookup runs on first access, so these must not be used before inflation;
     * onFinishInflate touches several of them first.
     */
    private val switcherView by lazy { findViewById<PickupDeliverySwitcherView>(R.id.menuSwitcher) }
    private val headerSummaryView by lazy { findViewById<TextView>(R.id.menuHeader) }
    private val offersView by lazy { findViewById<RecyclerView>(R.id.menuOffers) }
    private val labelsView by lazy { findViewById<RecyclerView>(R.id.menuLabels) }
    private val categoryLabelsView by lazy { findViewById<RecyclerView>(R.id.menuCategoryLabels) }
    private val refreshView by lazy { findViewById<SwipeRefreshLayout>(R.id.menuRefresh) }
    private val listView by lazy { findViewById<RecyclerView>(R.id.menuList) }
    private val filteredView by lazy { findViewById<RecyclerView>(R.id.menuFiltered) }
    private val progressView by lazy { findViewById<View>(R.id.menuProgress) }
    private val noInternetView by lazy { findViewById<View>(R.id.menuNoInternet) }
    private val basketView by lazy { findViewById<View>(R.id.menuBasket) }
    private val basketCountView by lazy { findViewById<TextView>(R.id.menuBasketCount) }
    private val basketSumView by lazy { findViewById<CostTextView>(R.id.menuBasketSum) }

    private val labelAdapter = LabelAdapter { label -> showLabel(label) }
    /**
     * A null category is ignored and does not scroll.
     */
    private val categoryLabelAdapter = CategoryLabelAdapter { category -> category?.let { scrollToCategory(it.id) } }
    private var sectionAdapter: FoodSectionAdapter? = null
    private var categories: List<CategoryFood> = emptyList()
    private var foodListener: FoodItemView.Listener? = null
    private var favoriteStore: FavoriteStore? = null
    private var cartManager: CartManager? = null
    /**
     * Stays null until headerView is first read; that getter creates it and binds it right away.
     */
    private var header: HeaderMenuView? = null

    /** Условия заказа для нижнего окна, которое открывается по нажатию на шапку */
    val headerView: HeaderMenuView?
        get() = header ?: HeaderMenuView(context).also { header = it; bindHeader() }

    /**
     * The overlay is the filtered food list; it counts as visible only when that list is VISIBLE.
     */
    val isOverlayVisible: Boolean
        get() = filteredView.visibility == View.VISIBLE

    /** Показать нечего: меню ещё не загружено */
    val isOffline: Boolean
        get() = categories.isEmpty()

    override fun onFinishInflate() {
        super.onFinishInflate()
        listView.layoutManager = LinearLayoutManager(context)
        filteredView.layoutManager = LinearLayoutManager(context)
        offersView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        labelsView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        labelsView.adapter = labelAdapter
        categoryLabelsView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        categoryLabelsView.adapter = categoryLabelAdapter
    }

    fun setAdapter(adapter: FoodSectionAdapter, categories: MutableList<CategoryFood>) {
        // setAdapter, setup and renderCategories all replace categories; the last call wins.
        sectionAdapter = adapter
        this.categories = categories
        listView.adapter = adapter
    }

    fun bindOffersAdapter(offersAdapter: InformingOffersAdapter) {
        offersView.adapter = offersAdapter
    }

    fun setup(listener: FoodItemView.Listener, categories: MutableList<CategoryFood>, favoriteStore: FavoriteStore, cartManager: CartManager) {
        foodListener = listener
        this.categories = categories
        this.favoriteStore = favoriteStore
        this.cartManager = cartManager
    }

    fun renderCategories(categories: List<CategoryFood>) {
        this.categories = categories
        sectionAdapter?.setItems(categories)
        // The category strip shows only when the setting is on and there are categories; when
        // hidden, the chip adapter keeps its old labels.
        val horizontal = SettingsPrefs.isHorizontalCategories && categories.isNotEmpty()
        categoryLabelsView.updateVisibility(horizontal)
        // The chips carry only id and name, which is enough for scrollToCategory.
        if (horizontal) categoryLabelAdapter.setLabels(categories.map { LightCategoryFood(it.id, it.name) })
    }

    fun updateCategories(categories: List<CategoryFood>, scrollToTop: Boolean) {
        renderCategories(categories)
        // The scroll runs after the adapter update, so position 0 is the first item of the new
        // list.
        if (scrollToTop) listView.scrollToPosition(0)
    }

    fun setLabels(labels: List<Label>) {
        labelAdapter.setLabels(labels)
        labelsView.updateVisibility(labels.isNotEmpty())
    }

    fun refreshItems() {
        sectionAdapter?.notifyDataSetChanged()
        // The filtered overlay is redrawn as well, so its counts and favourites match the main
        // list.
        filteredView.adapter?.notifyDataSetChanged()
    }

    fun collapseAll() {
        sectionAdapter?.collapseAll()
    }

    fun setOverlayVisible(visible: Boolean) {
        filteredView.updateVisibility(visible)
        // Hiding the overlay also clears the label selection, so no label stays highlighted
        // without its filter.
        if (!visible) labelAdapter.clearSelection()
    }

    fun clear() {
        // Detaches all three list adapters; this screen keeps no other reference to the offers
        // adapter.
        listView.adapter = null
        filteredView.adapter = null
        offersView.adapter = null
    }

    fun showMacros(macros: Macros): View? = HeaderMacrosView.create(context).apply { bind(macros, true) }

    fun setOnHeaderClick(listener: () -> Unit) {
        headerSummaryView.setOnClickListener { listener() }
    }

    fun setOnBasketClick(listener: () -> Unit) {
        basketView.setOnClickListener { listener() }
    }

    fun setOnRetry(listener: () -> Unit) {
        findViewById<View>(R.id.menuRetry).setOnClickListener { listener() }
        // The retry button and pull-to-refresh call the same listener.
        refreshView.setOnRefreshListener { listener() }
    }

    fun setPickupDeliveryListener(listener: (PickupDeliverySwitcherView.Type, onlyRedirect: Boolean) -> Unit) {
        switcherView.setListener(listener)
    }

    fun updateCart(cartManager: CartManager) {
        // The basket bar is hidden while the cart is empty.
        basketView.updateVisibility(!cartManager.isEmpty)
        basketCountView.text = cartManager.getTotalCount().toString()
        // The sum is animated to the cart total from BonusCalculator.
        CostAnimator.animateCost(basketSumView, BonusCalculator.cartTotal(cartManager))
        bindHeader()
    }

    // === Состояния загрузки ===

    fun onAction() {
        noInternetView.updateVisibility(false)
        // The full-screen spinner appears only when no categories are loaded; a reload over
        // existing content keeps the list visible.
        progressView.updateVisibility(isOffline)
    }

    fun onDismiss() {
        progressView.updateVisibility(false)
        // Clears both the spinner and the pull-to-refresh indicator.
        stopRefreshing()
    }

    fun setRefresh(refreshing: Boolean) {
        refreshView.isRefreshing = refreshing
    }

    fun stopRefreshing() = setRefresh(false)

    fun showNoInternet() {
        noInternetView.updateVisibility(true)
    }

    fun showContent() {
        noInternetView.updateVisibility(false)
    }

    fun onDataLoaded() {
        switcherView.update()
        bindHeader()
    }

    private fun bindHeader() {
        // Time, delivery cost and free-delivery rows all need delivery mode; the cost row also
        // needs paid delivery on and a cost above 0.
        val isPickup = LocationPrefs.isPickupSelected()
        val deliveryTime = ShopStatus.getDeliveryTime()
        val deliveryCost = ShopStatus.getDeliveryCost()
        val freeDelivery = ShopStatus.getMinSumFreeDelivery()
        val model = HeaderMenuModel(
            minSum = BonusCalculator.minimumOrderSum(isPickup),
            isPickup = isPickup,
            time = deliveryTime.toString(),
            isShowTime = !isPickup && deliveryTime > 0,
            deliveryCost = deliveryCost.formatCurrency(),
            isShowingDeliveryCost = !isPickup && ShopStatus.isPaidDeliveryEnabled() && deliveryCost > 0,
            minSumFreeDelivery = freeDelivery,
            isShowingMinFDeliveryCost = !isPickup && freeDelivery > 0
        )
        // Does nothing until headerView has created the header; after that each bindHeader call
        // updates it.
        header?.bind(model)
        // The summary is the method text, plus the general_from text with the minimum sum when
        // that sum is above 0, joined by a middle dot.
        headerSummaryView.text = listOfNotNull(
            getStringOrEmpty(if (isPickup) R.string.menu_pickup else R.string.menu_delivery),
            model.minSum.takeIf { it > 0 }?.let { getStringOrEmpty(R.string.general_from).format(it.formatCurrency()) }
        ).joinToString(" · ")
    }

    private fun showLabel(label: Label?) {
        val listener = foodListener
        val favorites = favoriteStore
        val cart = cartManager
        // If any of the label, listener, favourites or cart is missing, the overlay is hidden and
        // the label selection is cleared.
        if (label == null || listener == null || favorites == null || cart == null) {
            setOverlayVisible(false)
            return
        }
        // Foods are flattened across all categories and kept when labelsId contains the label id;
        // a null labelsId never matches.
        val foods = FoodFlattener.flattenFoods(categories).filter { it.labelsId.orEmpty().contains(label.id) }
        // A new adapter is built on every label tap.
        filteredView.adapter = FoodListAdapter(listener, foods, favorites, cart)
        filteredView.updateVisibility(true)
    }

    private fun scrollToCategory(id: Int) {
        // Returns without scrolling when there is no section adapter; otherwise
        // scrollToPositionWithOffset with offset 0 puts the category at the top of the list.
        val position = sectionAdapter?.findPositionOfCategory(id) ?: return
        (listView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }
}
