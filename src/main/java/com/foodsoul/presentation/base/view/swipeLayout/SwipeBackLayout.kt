/*
 * Lets the user drag the layout's child along one axis and closes the screen once it is pulled far
 * enough. A ViewDragHelper does the tracking. Intercept and touch events are fed to it,
 * DragCallback limits movement to the chosen axis and reports progress, and computeScroll drives
 * the settle animation after release. On release the child either springs back to 0 or slides
 * fully off in the direction it was dragged. Reaching the full range, or releasing past the
 * threshold with finishImmediately set, calls finishListener.
 */
package com.foodsoul.presentation.base.view.swipeLayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import app.layout.Orientation
import kotlin.math.abs
import kotlin.math.sign

/**
 * Разметка, содержимое которой можно утащить пальцем; утащенное дальше порога закрывает экран
 */
class SwipeBackLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Vertical unless setDragDirectMode chooses otherwise; the value selects which axis every
     * callback uses.
     */
    private var dragMode = Orientation.VERTICAL
    private var finishListener: (() -> Unit)? = null
    /**
     * Fraction of dragRange the child must pass on release for the screen to close; with 0.5 in
     * vertical mode, that is half the height.
     */
    private var backFactor = 0.5f
    private var finishImmediately = false
    private var swipeBackListener: ((Float, Float) -> Unit)? = null
    private var enablePullToBack = true
    /**
     * A sensitivity of 1f keeps the helper's standard touch slop.
     */
    private val dragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    /**
     * Length of the active axis: the height when vertical, the width when horizontal.
     */
    private val dragRange: Int
        get() = if (dragMode == Orientation.VERTICAL) height else width

    fun setDragDirectMode(mode: Orientation) {
        dragMode = mode
    }

    fun setFinishListener(listener: () -> Unit) {
        finishListener = listener
    }

    /** Доля размера экрана, за которой отпущенное содержимое закрывает экран */
    fun setBackFactor(factor: Float) {
        backFactor = factor
    }

    fun setEnableFinishImmediately(enable: Boolean) {
        finishImmediately = enable
    }

    /** Слушатель получает смещение относительно порога закрытия и относительно размера экрана */
    fun setOnSwipeBackListener(listener: (Float, Float) -> Unit) {
        swipeBackListener = listener
    }

    fun setEnablePullToBack(enable: Boolean) {
        enablePullToBack = enable
    }

    /**
     * Nothing is intercepted while pull-to-back is disabled, so the children get their touches.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        enablePullToBack && dragHelper.shouldInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returns true so the layout keeps receiving the rest of the gesture after the helper
        // starts dragging.
        return true
    }

    override fun computeScroll() {
        // Advances the settle animation started in onViewReleased and schedules the next frame
        // until the animation ends.
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean = enablePullToBack

        /**
         * A range of 0 on the inactive axis tells the helper not to start drags along it.
         */
        override fun getViewVerticalDragRange(child: View): Int = if (dragMode == Orientation.VERTICAL) dragRange else 0

        override fun getViewHorizontalDragRange(child: View): Int = if (dragMode == Orientation.HORIZONTAL) dragRange else 0

        /**
         * The child may move up to one full height in either direction and no further.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int =
            if (dragMode == Orientation.VERTICAL) top.coerceIn(-height, height) else 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            if (dragMode == Orientation.HORIZONTAL) left.coerceIn(-width, width) else 0

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val offset = abs(if (dragMode == Orientation.VERTICAL) top else left).toFloat()
            // At least 1, so the divisions below cannot divide by zero before layout.
            val range = dragRange.coerceAtLeast(1)
            // The first value is progress toward the close threshold, capped at 1; the second is
            // progress over the whole range. With height 1000, backFactor 0.5 and top 250, they
            // are 250 / 500 = 0.5 and 250 / 1000 = 0.25.
            swipeBackListener?.invoke((offset / (range * backFactor)).coerceAtMost(1f), offset / range)
            // Fires once the child is a full range away, which is where the closing settle
            // animation ends.
            if (offset >= range) finishListener?.invoke()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val offset = if (dragMode == Orientation.VERTICAL) releasedChild.top else releasedChild.left
            // The offset must be strictly past the threshold: with height 1000 and backFactor 0.5,
            // a release at exactly 500 springs back.
            val finish = abs(offset) > dragRange * backFactor
            if (finish && finishImmediately) {
                finishListener?.invoke()
                return
            }
            // The child slides off in the direction of the drag: a top of -600 with height 1000
            // gives -1 * 1000 = -1000; otherwise it returns to 0.
            val target = if (finish) offset.sign * dragRange else 0
            if (dragMode == Orientation.VERTICAL) {
                dragHelper.settleCapturedViewAt(0, target)
            } else {
                dragHelper.settleCapturedViewAt(target, 0)
            }
            // Requests a redraw so that computeScroll runs and the settle animation proceeds.
            invalidate()
        }
    }
}
