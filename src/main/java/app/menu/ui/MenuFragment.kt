/*
 * Shows the branch menu: it loads branch data through BranchDataLoader, refills the category and
 * label lists it shares with MenuView and FoodSectionAdapter, syncs the cart, and then checks
 * whether ordering is open. onViewCreated wires the view, applies any branch data already held in
 * BranchDataHolder and installs the location listeners, and onStart calls updateToolbarState,
 * which starts refreshMenu. Item clicks arrive through the inner FoodItemListener, which is
 * blocked while menuUpdating is set and otherwise changes the cart or favorites and reapplies
 * offers. The companion flags live for the whole process and are shared by every instance, while
 * messageShown, once set, stays set for this instance.
 */
package app.menu.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes

import javax.inject.Inject

import ru.FoodSoul.KrasnodarNet.R

import app.offers.ShopStatus
import app.offers.OfferApplier
import app.offers.OrderAvailability

import app.util.roundToPlainString
import app.util.getRouter
import app.util.getStringOrEmpty
import app.util.isModifiersEnabled
import app.util.showChildBottomDialog
import app.util.showDialog
import app.util.showMessageDialog
import app.util.showOrderUnavailableDialog

import app.dialog.addButtonWithRes

import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs

import app.core.CartManager

import app.cart.MenuBuilder

import app.menu.adapter.FoodSectionAdapter

import app.branch.select.BaseFragment
import app.branch.select.BranchLoader

import app.navigation.ScreenFactory
import app.toolbar.CityToolbarItem

import location.LocationMapper

import app.branch.BranchDataLoader

import app.observer.CallbackObserver
import app.observer.ReportingObserver

import app.command.GetPromoOfferCommand

import analytics.Analytics

import app.branch.BranchDataHolder

import callbacks.PickupModeSource

import favorites.FavoriteStore

import expandable.type.ExpandType

import di.AppComponent

import specialoffers.InformingOffersAdapter

import views.SpecialOfferPopupView
import views.UpdateView

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.dto.settings.isEnable
import com.foodsoul.data.dto.settings.isOnlyWork
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.PickupDeliverySwitcherView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.menu.view.HeaderMenuView
import com.foodsoul.presentation.feature.menu.view.MenuView

class MenuFragment : BaseFragment(), PickupModeSource {

    companion object {
        /**
         * Tags this fragment's branch loads and offer subscriptions so onDestroyView can release
         * exactly those under the same key.
         */
        private const val FRAGMENT_KEY = "MenuFragment"
        /**
         * Stays false until handleCacheResponse returns true, or until there is no activity to
         * ask; after that, responses are no longer passed to the activity.
         */
        private var cacheLoaded = false
        /**
         * Set the first time showFulfillmentDialog runs with the dialog setting on, so the
         * delivery-or-pickup choice appears at most once per process, even across new fragment
         * instances.
         */
        private var promoDialogShown = false
        /**
         * Returns a new fragment on every access rather than a shared one.
         */
        val instance: MenuFragment
            get() = MenuFragment()
    }

    @Inject lateinit var favoriteRepository: FavoriteStore
    @Inject lateinit var specialOfferManager: OfferApplier
    private var updateView: UpdateView? = null
    @Inject lateinit var branchUseCase: BranchDataLoader
    private var branchLoader: BranchLoader? = null
    private var menuView: MenuView? = null
    private var headerMenuView: HeaderMenuView? = null
    private var specialOfferPopup: SpecialOfferPopupView? = null
    /**
     * True for 300 ms after a header or offer popup opens; both popup methods return early while
     * it is set, so a quick second tap cannot open a second dialog.
     */
    private var scrollPending = false

    // Adapter
    private lateinit var adapterListener: FoodItemListener
    private lateinit var menuAdapter: FoodSectionAdapter

    // State
    private var messageShown = false
    /**
     * True only while a load runs and no categories are shown yet; isMenuUpdating reads it to
     * block item clicks.
     */
    private var menuUpdating = false

    // Data
    private var categories: MutableList<CategoryFood> = ArrayList()
    private var labels: MutableList<Label> = ArrayList()

    private val cartManager: CartManager get() = cartManager()
    private val mainActivity: MainActivity? get() = mainActivity()

    /**
     * Bound to the main looper, so the delayed reset of scrollPending runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Allows the next popup again once the delay after showing one has passed
    private val hideOfferRunnable = Runnable { scrollPending = false }

    /**
     * Created on first use and kept across view recreation; onViewCreated rebinds it to each new
     * MenuView.
     */
    private val offersAdapter by lazy { InformingOffersAdapter() }

    /**
     * Returns true when it consumed the back press, closing the overlay first and then any
     * expanded sections; false leaves back handling to the host.
     */
    override fun onBackPressed(): Boolean {
        if (menuView?.isOverlayVisible == true) {
            menuView?.setOverlayVisible(false)
            return true
        }

        if (menuAdapter.hasExpanded()) {
            menuView?.collapseAll()
            return true
        }

        return false
    }

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun isPickupModeActive(): Boolean = LocationPrefs.isPickupSelected()

    // === Lifecycle ===
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Favorites are loaded before the adapter is built, because the adapter receives the
        // store.
        favoriteRepository.loadFavorites()

        // adapter
        adapterListener = FoodItemListener()
        // Built in onCreate rather than with the view, so the adapter outlives onDestroyView and
        // is reattached to each new MenuView.
        menuAdapter = FoodSectionAdapter(adapterListener, favoriteRepository, cartManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references and releases the offer subscription and branch loads
        // registered under FRAGMENT_KEY.
        menuView?.clear()
        menuView = null
        headerMenuView = null
        specialOfferPopup = null

        // The listener captured this fragment's reloadCategories, so it is removed together with
        // the view.
        favoriteRepository.setFavoriteListener(null)
        specialOfferManager.clearOffers(FRAGMENT_KEY)
        branchUseCase.cancel(FRAGMENT_KEY)
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.updateSideMenu()
    }

    override fun onStart() {
        super.onStart()

        menuView?.setRefresh(false)

        // updateToolbarState also calls refreshMenu, so every start reloads the branch data.
        updateToolbarState()
    }

    override fun onStop() {
        super.onStop()
        // Cleared so a load interrupted by stopping does not leave item clicks blocked.
        menuUpdating = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host activity must implement UpdateView; otherwise this cast throws
        // ClassCastException.
        updateView = activity as UpdateView

        favoriteRepository.setFavoriteListener {
            reloadCategories()
        }

        setHasOptionsMenu(true)

        // The root of fragment_menu must be a MenuView for this cast to succeed.
        menuView = view as MenuView
        menuView?.toolbar?.let { setupToolbar(it) }

        menuView?.setOnHeaderClick { showHeaderPromo() }

        // The adapter and view receive the same categories and labels lists, which applyBranchData
        // later refills in place.
        menuView?.setAdapter(menuAdapter, categories)

        menuView?.bindOffersAdapter(offersAdapter)
        offersAdapter.setOnOfferClick { offer -> showOfferPopup(offer) }

        menuView?.renderCategories(categories)

        menuView?.setLabels(labels)

        menuView?.setup(adapterListener, categories, favoriteRepository, cartManager)

        menuView?.setOnBasketClick {
            menuController()?.setCurrentItem(MenuTypeItem.BASKET)
        }

        menuView?.setOnRetry {
            refreshMenu(false)
        }

        // Apply cached branch data immediately
        BranchDataHolder.getBranchData()?.let { applyBranchData(it) }

        setupLocationListeners()

        showFulfillmentDialog()
    }

    // === Data loading ===

    fun refreshMenu(loadCache: Boolean) {
        // Blocks clicks only when nothing is shown yet; with 5 categories already loaded, a reload
        // leaves the menu usable.
        menuUpdating = categories.isEmpty()
        menuView?.onAction()

        // The loading indicator appears only for network loads; cache loads stay silent.
        if (!loadCache) {
            mainActivity?.showLoading(true)
        }

        val callback = ReportingObserver<BranchDataResponse>().apply {
            isDisposed = loadCache
            setOnError { throwable ->
                if (throwable is NoInternetException) {
                    if (menuView?.isOffline == true) {
                        menuView?.showNoInternet()
                    }
                } else if (!loadCache) {
                    showMessageDialog(R.string.error_loading) { }
                }

                menuUpdating = false
                mainActivity?.hideLoading()

                menuView?.onDismiss()
            }
            setOnSuccess { response ->
                if (!cacheLoaded) {
                    // If there is no activity, the elvis fallback marks the cache as handled.
                    cacheLoaded = mainActivity?.handleCacheResponse(response.isCache) ?: true
                }
                applyBranchData(response)
                // Availability is checked only after fresh data has been applied, so it reads the
                // new shop status.
                checkOrderAvailability()
            }
        }

        branchUseCase.loadBranchData(callback, FRAGMENT_KEY, loadCache)
    }

    fun onMenuRefresh() {
        menuView?.stopRefreshing()
        mainActivity?.hideMenuLoading()
    }

    fun collapseMenu() {
        menuView?.collapseAll()
    }

    /**
     * Also called from onViewCreated with the held branch data, so it must work before any load
     * has finished; it rebuilds the shared lists, syncs the cart and refreshes the view.
     */
    private fun applyBranchData(result: BranchDataResponse) {
        menuUpdating = false
        menuView?.onDismiss()

        categories.clear()
        // A response without menuFood leaves the categories empty.
        result.menuFood?.let { categories.addAll(it.categories) }
        cartManager.syncWithBranch(context, result)
        menuView?.showContent()
        labels.clear()
        result.labels?.let { labels.addAll(it) }
        menuView?.setLabels(labels)
        menuView?.updateCart(cartManager)

        menuView?.renderCategories(categories)

        // Only offers flagged as informing feed the strip; a null offer list is passed on as null.
        offersAdapter.setOffers(result.specialOffers?.filter { it.isInforming })

        menuView?.onDataLoaded()
        mainActivity?.updateSideMenu()
        mainActivity?.hideLoading()

        showRegionalNotice(result)
        loadSpecialOffers()

        // Runs only when the isKey16Enabled setting is on.
        if (SettingsPrefs.isKey16Enabled) {
            updateParameterCounts(result)
        }
    }

    private fun reloadCategories() {
        val result = BranchDataHolder.getBranchData() ?: return
        // Rebuilds the categories from the held branch data with the favorites' pending ids; the
        // held data must contain both items and categories for the non-null assertions.
        val menu = MenuBuilder().createMenu(result.getItems()!!, result.categories!!, favoriteRepository.getPendingIds())
        categories.clear()
        categories.addAll(menu.categories)
        menuView?.updateCategories(categories, false)
    }

    private fun updateParameterCounts(result: BranchDataResponse) {
        // Only acts on an empty cart: it expands the first section and adds the first two items
        // with their counts raised by one; getOrNull passes null to addFood when an item is
        // missing.
        if (!cartManager.isEmpty) return

        menuAdapter.updateExpanded(0, ExpandType.GRANDPARENT)
        cartManager.addFood(result.getItems()?.getOrNull(0)?.apply { incParameterCount() })
        cartManager.addFood(result.getItems()?.getOrNull(1)?.apply { incParameterCount() })

        menuView?.setOverlayVisible(true)
        menuView?.setOverlayVisible(false)
        subscribeSpecialOffers()
    }

    // === Order / availability / dialogs ===

    private fun showFulfillmentDialog() {
        // The delivery-or-pickup choice is offered only when the city has both districts and
        // pickups, because with only one mode there is nothing to choose.
        if (!promoDialogShown && SettingsPrefs.isDialogDeliveryMethod) {
            promoDialogShown = true

            if (!LocationPrefs.hasDistrictsOnly() && !LocationPrefs.hasPickupsOnly()) {
                context.showDialog(
                    getString(R.string.pd_dialog_title),
                    ""
                ) {
                    addButtonWithRes(R.string.menu_delivery) { chooseDistrict(false) }
                    addButtonWithRes(R.string.menu_pickup) { choosePickupAddress(false) }
                }
            }
        }
    }

    private fun checkOrderAvailability() {
        val isDelOpen = ShopStatus.isDeliveryOpen()
        val isPickOpen = ShopStatus.isPickupOpen()

        // The mode that matters is the selected one: delivery in district mode, pickup otherwise;
        // if it is open, no message is shown.
        val isOrderOpen = if (LocationPrefs.isDistrictMode()) isDelOpen else isPickOpen
        if (isOrderOpen) return

        val regionalSettings = SettingsPrefs.regionalSettings
        val preOrderSettings = regionalSettings?.preOrderSettings
        // Pre-order counts only when the settings report it enabled and isOnlyWork is false.
        val isPreOrderEnable = preOrderSettings.isEnable() && !preOrderSettings.isOnlyWork()

        // For example, in district mode with delivery closed, pickup open and pre-order enabled,
        // the third branch shows the pre-order pickup dialog.
        if (isDelOpen && !isPickOpen && isPreOrderEnable) {
            if (messageShown) return
            messageShown = true
            showMessageDialog(R.string.dialog_close_and_enable_pre_order_delivery) { }
        } else if (isDelOpen && !isPickOpen && !isPreOrderEnable) {
            showMessage(R.string.error_shop_pickup_closed)
        } else if (!isDelOpen && isPickOpen && isPreOrderEnable) {
            if (messageShown) return
            messageShown = true
            showMessageDialog(R.string.dialog_close_and_enable_pre_order_pickup) { }
        } else if (!isDelOpen && isPickOpen && !isPreOrderEnable) {
            showMessage(R.string.error_shop_delivery_closed)
        } else if (!isDelOpen && !isPickOpen && isPreOrderEnable) {
            showMessage(R.string.dialog_close_and_enable_pre_order)
        } else if (!isDelOpen && !isPickOpen && !isPreOrderEnable) {
            showMessage(R.string.error_shop_closed)
        } else {
            if (messageShown) return
            messageShown = true
            context.showOrderUnavailableDialog()
        }
    }

    /**
     * Shows at most one availability message per fragment instance, because messageShown is never
     * reset here.
     */
    private fun showMessage(@StringRes messageRes: Int) {
        if (messageShown) return
        messageShown = true
        context.showMessageDialog(messageRes) { }
    }

    /**
     * Shows the menu-updating dialog as a side effect when it returns true.
     */
    private fun isMenuUpdating(): Boolean {
        if (menuUpdating) {
            showMessageDialog(R.string.general_menu_updating) { }
            return true
        }
        return false
    }

    /**
     * Returns null instead of false so callers can stop with a short ?: return.
     */
    private fun checkCanOrder(): Boolean? {
        if (!OrderAvailability.checkAvailability(context)) {
            context.showOrderUnavailableDialog()
            return null
        }
        return true
    }

    private fun openFoodDetails(food: Food) {
        getRouter().navigateTo(ScreenFactory.modifiersFoodScreen(food), false)
    }

    /**
     * When the item has a pending parameter count, it lowers that count and re-adds the item;
     * otherwise it removes one unit from the cart by parameter id, but only for parameters without
     * modifiers.
     */
    private fun decreaseFood(food: Food) {
        checkCanOrder() ?: return
        if (food.parameterCount != 0) {
            Analytics.trackRemoveFromCart()
            food.decParameterCount()
            cartManager.addFood(food)
            subscribeSpecialOffers()
        } else if (food.chosenParameter.modifiersCount == 0) {
            Analytics.trackRemoveFromCart()
            cartManager.decrementParameter(food.chosenParameterId)
            subscribeSpecialOffers()
        }
    }

    private fun increaseFood(food: Food) {
        checkCanOrder() ?: return
        // Adds directly only when modifiers are not required and either modifiers are off in the
        // app or the parameter has none; for example, a parameter with optional modifiers and
        // modifiers enabled opens the details screen instead.
        if (!food.chosenParameter.isRequiredModifiers &&
            (!isModifiersEnabled(context) || !food.chosenParameter.isHaveModifiers)
        ) {
            Analytics.trackAddToCart(food.chosenParameter.cost.roundToPlainString(), LocationPrefs.getCurrencyCode())
            food.incParameterCount()
            cartManager.addFood(food)
            subscribeSpecialOffers()
        } else {
            openFoodDetails(food)
        }
    }

    private fun openAddresses() {
        getRouter().navigateTo(ScreenFactory.addressesListScreen(), false)
    }

    private fun setupLocationListeners() {
        // Both callbacks sync the cart with the newly selected branch, then refresh the toolbar,
        // which reloads the menu, and the side menu.
        branchLoader = BranchLoader(updateView, branchUseCase, context).apply {
            pickupCallback = { branchData ->
                cartManager.syncWithBranch(context, branchData)
                updateToolbarState()
                mainActivity?.updateSideMenu()
            }
        }

        branchLoader?.districtCallback = { data ->
            cartManager.syncWithBranch(context, data)
            updateToolbarState()
            mainActivity?.updateSideMenu()
        }

        menuView?.setPickupDeliveryListener { type, onlyRedirect ->
            when (type) {
                PickupDeliverySwitcherView.Type.PICKUPS -> choosePickupAddress(onlyRedirect)
                PickupDeliverySwitcherView.Type.DISTRICTS -> chooseDistrict(onlyRedirect)
                PickupDeliverySwitcherView.Type.ADDRESSES -> openAddresses()
                else -> {}
            }
        }
    }

    private fun choosePickupAddress(onlyRedirect: Boolean) {
        val city: City? = LocationPrefs.getSelectedCity()
        val addresses: List<PickupAddress>? = city?.pickupAddresses

        // A city with exactly one pickup address is selected directly unless onlyRedirect forces
        // the picker screen.
        if (!onlyRedirect && addresses?.size == 1) {
            branchLoader?.selectPickup("KEY_MENU_FRAGMENT", addresses[0])
        } else {
            getRouter().navigateTo(ScreenFactory.pickUpScreen(), false)
        }
    }

    private fun chooseDistrict(onlyRedirect: Boolean) {
        val city: City? = LocationPrefs.getSelectedCity()
        val districts: List<District>? = city?.districts

        if (!onlyRedirect && districts?.size == 1) {
            branchLoader?.selectDistrict("KEY_MENU_FRAGMENT", districts[0])
        } else {
            val items = districts?.map { LocationMapper.toLocationModel(it) } ?: emptyList()
            // Enables the map view in the list when at least one district has polygon coordinates.
            val hasPolygons = districts?.any { it.polygons?.coordinates != null } == true
            getRouter().navigateTo(
                ScreenFactory.locationListScreen(
                    getStringOrEmpty(R.string.location_districts),
                    ArrayList(items),
                    "REQUEST_DISTRICT",
                    true,
                    hasPolygons
                ), false
            )
        }
    }

    private fun showHeaderPromo() {
        if (scrollPending) return
        // Does nothing until updateToolbarState has captured the header view.
        val header = headerMenuView ?: return
        showChildBottomDialog(header)
        scrollPending = true
        handler.postDelayed(hideOfferRunnable, 300L)
    }

    private fun showRegionalNotice(result: BranchDataResponse) {
        // The due flag is cleared before the dialog opens, so the notice appears once even if more
        // responses arrive.
        if (!SettingsPrefs.isRegionalNoticeDue) return

        val notice = result.regionalSettings?.info?.notice
        if (notice.isNullOrEmpty()) return

        SettingsPrefs.setRegionalNoticeDue(false)

        showMessageDialog(notice) { }
    }

    private fun showOfferPopup(offer: SpecialOffer) {
        if (scrollPending) return

        if (specialOfferPopup == null) {
            // Created on first use and reused for later offers; onDestroyView drops it together
            // with the view.
            specialOfferPopup = SpecialOfferPopupView(context)
        }

        val popup = specialOfferPopup ?: return
        popup.setOffer(offer)
        showChildBottomDialog(popup)
        scrollPending = true

        handler.postDelayed(hideOfferRunnable, 300L)
    }

    private fun loadSpecialOffers() {
        // Re-fetches each active promo offer by its code; offers without a code are skipped.
        for (offer in cartManager.getActivePromoOffers(false)) {
            val code = offer.promoCode ?: continue

            val command = GetPromoOfferCommand(code)
            val callback = CallbackObserver<GetPromoOfferResponse>().apply {
                setOnError {
                    // Network failures keep the offer; any other error tells the user and removes
                    // the offer from the cart.
                    if (it is NoInternetException) return@setOnError
                    context.showMessageDialog(R.string.error_promo_was_changed_deleted) { }
                    cartManager.removeOffer(offer)
                }

                setOnSuccess { response ->
                    response.data?.let { updated -> cartManager.updateOffer(offer, updated) }
                }
            }

            dataSource().load(command, callback)
        }
    }

    private fun subscribeSpecialOffers() {
        // Once the offers have been applied, the cart badge, the item rows and the host activity
        // are refreshed.
        specialOfferManager.applyOffers(FRAGMENT_KEY) {
            menuView?.updateCart(cartManager)
            menuView?.refreshItems()
            updateView?.update()
        }
    }

    private fun updateToolbarState() {
        // Loads from cache unless the activity reports pickup mode as disabled; with no activity,
        // the comparison yields true and a cache load runs.
        refreshMenu(mainActivity?.isPickupModeEnabled != false)
        menuView?.toolbar?.setItem(CityToolbarItem(context)) { getRouter().navigateTo(ScreenFactory.locationScreen(MenuTypeItem.MENU), false) }
        // The header is captured here, so header clicks only work after the first start.
        headerMenuView = menuView?.headerView
        menuView?.updateCart(cartManager)
    }

    // === Adapter listener  ===
    private inner class FoodItemListener : FoodItemView.Listener {

        override fun onFoodClick(food: Food?) {
            if (isMenuUpdating()) return
            food?.let { openFoodDetails(it) }
        }

        override fun onMacrosClick(macros: Macros) {
            menuView?.showMacros(macros)?.let { showChildBottomDialog(it) }
        }

        /**
         * Returns whether the item was newly added, and the categories are rebuilt only in that
         * case.
         */
        override fun onFavoriteAdd(food: Food?): Boolean {
            if (isMenuUpdating()) return false
            if (food == null) return false
            val added = favoriteRepository.addFavorite(food.id)
            if (added) {
                Analytics.trackFavoriteAdd(food.chosenParameter.cost)
                reloadCategories()
            }
            return added
        }

        /**
         * Only removes; the return value tells the row whether removal happened, and the
         * categories are rebuilt only then.
         */
        override fun onFavoriteToggle(id: Int): Boolean {
            if (isMenuUpdating()) return false
            return favoriteRepository.removeFavorite(id).also { removed ->
                if (removed) {
                    Analytics.trackFavoriteToggle()
                    reloadCategories()
                }
            }
        }

        override fun onFoodDecrease(food: Food?) {
            if (isMenuUpdating()) return
            food?.let { decreaseFood(it) }
        }

        override fun onFoodIncrease(food: Food?) {
            if (isMenuUpdating()) return
            food?.let { increaseFood(it) }
        }
    }
}
