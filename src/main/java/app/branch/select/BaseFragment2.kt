package app.branch.select

import android.content.Context
import androidx.fragment.app.Fragment
import com.foodsoul.domain.App
import di.AppComponent

abstract class BaseFragment2 : Fragment() {

    /** Внедрение зависимостей фрагмента */
    abstract fun inject(appComponent: AppComponent)

    /** @return true, если фрагмент сам обработал нажатие "назад" */
    open fun onBackPressed(): Boolean = false

    override fun getContext(): Context = checkNotNull(super.getContext()) { "Fragment $this not attached to a context." }

    override fun onAttach(context: Context) {
        inject(App.getInstance().getComponent())
        super.onAttach(context)
    }
}
