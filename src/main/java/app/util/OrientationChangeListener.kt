/*
 * Calls the callback from layout changes only when the configuration orientation differs from the
 * last one seen. It starts from the orientation at construction, so the first layout pass alone
 * does not trigger it.
 */
package app.util

import android.content.Context
import android.view.View

class OrientationChangeListener(private val context: Context, private val listener: () -> Unit) :
        View.OnLayoutChangeListener {

    private var lastOrientation: Int = context.resources.configuration.orientation

    override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int) {
        val currentOrientation = context.resources.configuration.orientation
        if (lastOrientation != currentOrientation) {
            listener.invoke()
            // The stored orientation is updated after the callback, so the next change is compared
            // against the new value.
            lastOrientation = currentOrientation
        }
    }
}
