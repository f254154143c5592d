package analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.branch.select.InjectedFragment

/**
 * Показ экрана для аналитики: открытие и закрытие идут вместе с жизненным циклом фрагмента
 */
object ScreenViewTracker {

    fun bind(fragment: InjectedFragment) {
        // Uses the view lifecycle, so it must be called after the view exists, for example in
        // onViewCreated. Each call adds another observer.
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> FragmentTracker.trackFragmentOpened(fragment)
                Lifecycle.Event.ON_PAUSE -> FragmentTracker.trackFragmentClosed(fragment)
                else -> {}
            }
        })
    }
}
