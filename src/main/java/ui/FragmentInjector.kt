package ui

import app.branch.select.InjectedFragment
import com.foodsoul.domain.App

/**
 * Внедряет зависимости фрагмента из графа приложения
 */
object FragmentInjector {

    /**
     * Every fragment is injected from the one component held by the App instance.
     */
    fun inject(fragment: InjectedFragment) = fragment.inject(App.getInstance().getComponent())
}
