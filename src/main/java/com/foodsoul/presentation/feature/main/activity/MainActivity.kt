/*
 * Hosts the side drawer menu and the fragment container, and moves between sections through the
 * app router. onCreate builds the menu and registers back handling. On a fresh launch it opens the
 * section named by a push intent, or else the location screen when no city is saved, or else the
 * food menu. Every section switch goes through setCurrentItem: it closes the drawer, maps the type
 * to a screen (sections that need a session go to login without one) and then pushes or replaces
 * the root. The navigator is attached from onResume to onPause. updateSideMenu rebuilds the items
 * to refresh the basket sum, and clearing currentItem lets the same section be opened again.
 */
package com.foodsoul.presentation.feature.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activity.BaseActivity
import app.branch.select.InjectedFragment
import app.navigation.FragmentNavigator
import app.navigation.ScreenFactory
import app.navigation.base.Screen
import app.offers.BonusCalculator
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import app.sheet.SlideDrawerLayout
import app.update.runStartChecks
import app.util.dpToPx
import app.util.getAppComponent
import app.util.getMenuTitleRes
import app.util.getSideMenuIconRes
import app.util.getStringOrEmpty
import app.util.updateVisibility
import callbacks.MenuItemController
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import leftmenu.LeftMenuAdapter
import ru.FoodSoul.KrasnodarNet.R
import views.UpdateView

class MainActivity : BaseActivity(), UpdateView, MenuItemController {

    /**
     * A getter, so the router is taken from the app component on every access rather than held.
     */
    private val router get() = getAppComponent().router()
    private lateinit var navigator: FragmentNavigator
    private lateinit var drawer: SlideDrawerLayout
    private lateinit var loading: View
    /**
     * Created with the activity; items are filled in during onCreate and replaced in
     * updateSideMenu.
     */
    private val menuAdapter = LeftMenuAdapter()
    /**
     * The section last opened; setCurrentItem skips reopening it unless force is set.
     */
    private var currentItem: MenuTypeItem? = null

    val isPickupModeEnabled: Boolean
        get() = LocationPrefs.isPickupSelected()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigator = FragmentNavigator(this, R.id.fragment_container)
        loading = findViewById(R.id.main_loading)
        drawer = findViewById(R.id.main_drawer)
        drawer.setDrawerWidth(dpToPx(DRAWER_WIDTH_DP).toFloat())
        findViewById<RecyclerView>(R.id.left_menu_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = menuAdapter
        }
        menuAdapter.setOnItemClick { setCurrentItem(it) }
        menuAdapter.setItems(createMenuItems())

        // Back press order: a fully open drawer closes first, then the current InjectedFragment
        // may consume the press, and only then does the router exit.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    drawer.isDrawerFullyOpen() -> drawer.closeDrawer()
                    (currentFragment() as? InjectedFragment)?.onBackPressed() == true -> Unit
                    else -> router.exit()
                }
            }
        })

        // savedInstanceState is null only on a fresh launch, so start checks and the first screen
        // are not repeated after recreation, when the fragment manager restores the container.
        if (savedInstanceState == null) runStartChecks()
        // A push item takes priority; the location-or-menu choice applies only when openPushItem
        // returns false.
        if (savedInstanceState == null && !openPushItem(intent)) {
            if (LocationPrefs.getSelectedCity() == null) {
                router.newRootScreen(ScreenFactory.locationScreen())
            } else {
                setCurrentItem(MenuTypeItem.MENU)
            }
        }
    }

    /**
     * Handles push intents delivered to the running activity; the result is ignored because
     * nothing else needs to open.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openPushItem(intent)
    }

    override fun onResume() {
        super.onResume()
        // The navigator is attached only while resumed and is removed before super.onPause.
        router.setNavigator(navigator)
    }

    override fun onPause() {
        router.removeNavigator()
        super.onPause()
    }

    /** Пуш открывает свой пункт меню */
    private fun openPushItem(intent: Intent?): Boolean {
        // Needs both the PUSH_ACTION_OPEN action and a MenuTypeItem extra; if either is missing it
        // returns false and the caller picks the default screen.
        if (intent?.action != PUSH_ACTION_OPEN) return false
        val item = intent.getSerializableExtra(EXTRA_TYPE_ITEM) as? MenuTypeItem ?: return false
        // force = true opens the section even when it is already current.
        setCurrentItem(item, true)
        return true
    }

    override fun setCurrentItem(typeItem: MenuTypeItem, force: Boolean, clearContainer: Boolean) {
        // The drawer closes on every call, even when nothing else changes.
        drawer.closeDrawer()
        if (typeItem == currentItem && !force) return
        // HEADER and SOCIALS have no screen, so they return here before currentItem changes and
        // only close the drawer.
        val screen = screenOf(typeItem) ?: return
        // For a section that needs a session, currentItem still becomes that section while the
        // login screen is shown.
        currentItem = typeItem
        menuAdapter.setSelectedItem(menuAdapter.getItems().firstOrNull { it.type == typeItem })
        // With clearContainer the screen becomes the new root; otherwise it is pushed onto the
        // current stack.
        if (clearContainer) router.newRootScreen(screen) else router.navigateTo(screen, false)
    }

    private fun screenOf(typeItem: MenuTypeItem): Screen? = when (typeItem) {
        MenuTypeItem.MENU -> ScreenFactory.menuScreen()
        MenuTypeItem.BASKET -> ScreenFactory.basketScreen()
        MenuTypeItem.ORDER_HISTORY -> authorized(typeItem) { ScreenFactory.orderHistoryScreen() }
        MenuTypeItem.PROFILE -> authorized(typeItem) { ScreenFactory.userScreen() }
        MenuTypeItem.BONUSES -> authorized(typeItem) { ScreenFactory.bonusesScreen() }
        MenuTypeItem.ADDRESSES -> ScreenFactory.addressesListScreen()
        MenuTypeItem.SALES -> ScreenFactory.saleScreen()
        MenuTypeItem.NOTIFICATIONS -> ScreenFactory.notificationScreen()
        MenuTypeItem.REVIEWS -> ScreenFactory.reviewsScreen()
        MenuTypeItem.CHAT -> authorized(typeItem) { ScreenFactory.chatScreen() }
        MenuTypeItem.VACANCIES -> ScreenFactory.vacanciesScreen()
        MenuTypeItem.ABOUT -> ScreenFactory.aboutScreen()
        MenuTypeItem.HEADER, MenuTypeItem.SOCIALS -> null
    }

    /** Разделы клиента открываются после входа, вход возвращает в раздел */
    private fun authorized(typeItem: MenuTypeItem, screen: () -> Screen): Screen =
        if (UserPrefs.hasSession()) screen() else ScreenFactory.loginScreen(typeItem)

    private fun createMenuItems(): List<MenuItem> {
        // The bold flag is applied to every titled item and to the menu icon choice.
        val bold = SettingsPrefs.isBoldTextSideMenu
        val field = SettingsPrefs.fieldOfActivity
        fun item(type: MenuTypeItem, titleRes: Int, iconRes: Int) = MenuItem(type, getStringOrEmpty(titleRes), iconRes, bold)
        // The list order is the drawer order. HEADER and SOCIALS get an empty title and icon 0,
        // and the basket entry carries the current sum.
        return listOf(
            MenuItem(MenuTypeItem.HEADER, "", 0),
            item(MenuTypeItem.MENU, field.getMenuTitleRes(), field.getSideMenuIconRes(bold)),
            LeftMenuBasketItem(getStringOrEmpty(R.string.title_basket), R.drawable.side_basket, bold, basketSum()),
            item(MenuTypeItem.ORDER_HISTORY, R.string.title_order_history, R.drawable.side_history),
            item(MenuTypeItem.PROFILE, R.string.title_profile, R.drawable.side_profile),
            item(MenuTypeItem.BONUSES, R.string.title_bonuses, R.drawable.side_bonuses),
            item(MenuTypeItem.ADDRESSES, R.string.title_addresses, R.drawable.side_addresses),
            item(MenuTypeItem.SALES, R.string.title_sales, R.drawable.side_sales),
            item(MenuTypeItem.NOTIFICATIONS, R.string.title_notifications, R.drawable.side_notifications),
            item(MenuTypeItem.REVIEWS, R.string.title_reviews, R.drawable.side_reviews),
            item(MenuTypeItem.CHAT, R.string.title_chat, R.drawable.side_chat),
            item(MenuTypeItem.VACANCIES, R.string.title_vacancies, R.drawable.side_vacancies),
            item(MenuTypeItem.ABOUT, R.string.title_about, R.drawable.side_about),
            MenuItem(MenuTypeItem.SOCIALS, "", 0)
        )
    }

    /**
     * Cart total from BonusCalculator without delivery; the basket menu item shows it.
     */
    private fun basketSum(): Double = BonusCalculator.totalToPay(getAppComponent().cartManager(), withDelivery = false)

    fun openDrawer() = drawer.openDrawer()

    fun currentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** Обновляет боковое меню: сумму корзины, логотип, соцсети */
    fun updateSideMenu() {
        // Taken before the rebuild, because setItems gets new item objects; the selection is found
        // again by type, not by reference.
        val selected = currentItem
        menuAdapter.setItems(createMenuItems())
        menuAdapter.setSelectedItem(menuAdapter.getItems().firstOrNull { it.type == selected })
    }

    fun showLoading(show: Boolean) {
        loading.updateVisibility(show)
    }

    fun hideLoading() = showLoading(false)

    fun hideMenuLoading() = hideLoading()

    /** @return true, если ответ получен не из кэша и больше не нужно его ждать */
    fun handleCacheResponse(isCache: Boolean): Boolean {
        // Example: a cached response (isCache = true) keeps the loader visible and returns false,
        // while a network response hides it and returns true.
        if (!isCache) hideLoading()
        return !isCache
    }

    /** После смены города: настройки и меню нового филиала */
    fun refreshData() {
        // With currentItem cleared, the next setCurrentItem for any type goes ahead, and no item
        // is marked selected after the rebuild.
        currentItem = null
        updateSideMenu()
    }

    fun onLocationsShown() {
        // Same reset as refreshData but without rebuilding the items; it only clears the
        // highlighted row.
        currentItem = null
        menuAdapter.setSelectedItem(null)
    }

    override fun update() {
        updateSideMenu()
    }

    companion object {
        /**
         * Both keys are read back by openPushItem.
         */
        const val PUSH_ACTION_OPEN = "PUSH_ACTION_OPEN"
        const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
        private const val DRAWER_WIDTH_DP = 280

        /**
         * NEW_TASK together with CLEAR_TASK starts the activity in a new task and ends the
         * activities already in that task.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }
}
