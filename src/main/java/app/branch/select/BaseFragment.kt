/*
 * Gives app screens quick access to the app component's cart manager and data source, the hosting
 * MainActivity and its menu controller. It also holds the toolbar setup and branch-change handling
 * that screens share. The activity lookups return null when the fragment is detached or hosted by
 * another activity, so callers use safe calls.
 */
package app.branch.select

import android.content.Context
import app.core.CartManager
import app.datasource.DataSource
import app.toolbar.BackToolbarItem
import app.toolbar.BurgerToolbarItem
import app.util.getAppComponent
import callbacks.MenuItemController
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.main.activity.MainActivity

/**
 * Базовый фрагмент экранов приложения: корзина, источник данных, активность и тулбар
 */
abstract class BaseFragment : InjectedFragment() {

    fun cartManager(): CartManager = getAppComponent().cartManager()

    fun dataSource(): DataSource = getAppComponent().dataSource()

    /**
     * Null when the host is not a MainActivity or the fragment has no activity.
     */
    fun mainActivity(): MainActivity? = activity as? MainActivity

    /**
     * MainActivity itself serves as the MenuItemController, so this is null in the same cases as
     * mainActivity().
     */
    fun menuController(): MenuItemController? = mainActivity()

    /** Корневой экран открывает боковое меню, вложенный — возвращается назад */
    fun setupToolbar(toolbar: FSToolbar) {
        // A non-empty parent back stack means this screen sits on top of another, so it gets a
        // back icon that calls the app component's exit(). At depth 0 it gets the burger icon that
        // opens the drawer.
        if (parentFragmentManager.backStackEntryCount > 0) {
            toolbar.setNavigationView(BackToolbarItem(context))
            toolbar.setNavigationClickListener { getAppComponent().exit() }
        } else {
            toolbar.setNavigationView(BurgerToolbarItem(context))
            toolbar.setNavigationClickListener { mainActivity()?.openDrawer() }
        }
    }

    /** Филиал сменился: корзина сверяется с его меню, боковое меню обновляется */
    fun onBranchChanged(context: Context, response: BranchDataResponse) {
        // The cart is synced first; without a MainActivity host only this step runs.
        cartManager().syncWithBranch(context, response)
        mainActivity()?.updateSideMenu()
    }
}
