/*
 * Image view that, with topFill on, sets its image matrix to a uniform scale from the top-left
 * corner. The drawable then covers the padded area, and any overflow is cut off at the right or
 * bottom. The scale is recomputed before the frame is set and again after layout. Changing topFill
 * requests a new layout and redraw.
 */
package app.sheet

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.foodsoul.presentation.base.view.base.BaseImageView

class TopFillImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : BaseImageView(context, attrs, defStyleAttr) {

    var topFill: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
                invalidate()
            }
        }

    // Scales the drawable so that it fills the view, anchored at the top-left corner
    private fun applyFillScale() {
        if (!topFill) {
            return
        }
        val drawable = drawable ?: return

        val matrix = imageMatrix
        val dvw = width - paddingLeft - paddingRight
        val dvh = height - paddingTop - paddingBottom
        val dw = drawable.intrinsicWidth
        val dh = drawable.intrinsicHeight

        val scale: Float
        // Compares aspect ratios by cross-multiplying: a drawable relatively wider than the view
        // matches heights, otherwise widths. For example, 200x100 in a 100x100 area gives scale
        // 1.0 by height, and the extra width is cut off on the right.
        if (dw * dvh > dvw * dh) {
            scale = dvh.toFloat() / dh.toFloat()
        } else {
            scale = dvw.toFloat() / dw.toFloat()
        }

        matrix.setScale(scale, scale)

        imageMatrix = matrix
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        applyFillScale()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        applyFillScale()
        return super.setFrame(l, t, r, b)
    }
}
