package app.branch.select

import android.content.Context
import android.os.Bundle
import android.view.View
import analytics.ScreenViewTracker
import androidx.fragment.app.Fragment
import com.foodsoul.domain.App
import di.AppComponent

abstract class InjectedFragment : Fragment() {

    /** Внедрение зависимостей фрагмента */
    abstract fun inject(appComponent: AppComponent)

    /** @return true, если фрагмент сам обработал нажатие "назад" */
    open fun onBackPressed(): Boolean = false

    /**
     * Throws IllegalArgumentException instead of returning null when detached, so callers always
     * get a non-null Context.
     */
    override fun getContext(): Context = requireNotNull(super.getContext()) { "Fragment $this not attached to a context." }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so @Inject fields are set before the rest of the
        // lifecycle.
        inject(App.getInstance().getComponent())
        super.onAttach(context)
    }

    /** Открытие и закрытие экрана уходят в аналитику */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenViewTracker.bind(this)
    }
}
