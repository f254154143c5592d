package ui

import app.branch.select.BaseFragment2
import com.foodsoul.domain.App

/**
 * Внедряет зависимости фрагмента из графа приложения
 */
object FragmentInjector {

    fun inject(fragment: BaseFragment2) = fragment.inject(App.getInstance().getComponent())
}
