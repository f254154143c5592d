/*
 * Holds start, end, top and bottom values and can copy them from a view's margin layout params.
 */
package app.ui.margins

import android.view.ViewGroup

data class LayoutMarginPadding(
        var start: Int = 0,
        var end: Int = 0,
        var top: Int = 0,
        var bottom: Int = 0) {

    fun applyFromLayoutParams(params: ViewGroup.LayoutParams) {
        // Params without margins leave the current values unchanged.
        if (params is ViewGroup.MarginLayoutParams) {
            start = params.marginStart
            end = params.marginEnd

            top = params.topMargin
            bottom = params.bottomMargin
        }
    }
}
