/*
 * Undoes every transform on a view (alpha, scale, translation, rotation) and recenters its pivot,
 * so the view shows no state from an earlier animation.
 */
package app.animation

import android.view.View
import androidx.core.view.ViewCompat

object ViewResetter {

    fun resetViewState(v: View?) {
        if (v == null) {
            return
        }

        v.alpha = 1f
        v.scaleY = 1f
        v.scaleX = 1f
        v.translationY = 0f
        v.translationX = 0f
        v.rotation = 0f
        v.rotationY = 0f
        v.rotationX = 0f
        // The pivot goes to the centre of the measured size. For example, a height of 200 gives
        // pivotY 100.
        v.pivotY = v.measuredHeight * 1f / 2f
        v.pivotX = v.measuredWidth * 1f / 2f
        // This clears the interpolator and start delay left on the view's animator, so the next
        // animation does not inherit them.
        ViewCompat.animate(v)
                .setInterpolator(null)
                .setStartDelay(0)
    }

}
