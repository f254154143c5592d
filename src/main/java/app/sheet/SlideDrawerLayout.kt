/*
 * Builds a horizontal swipe drawer by shifting the content child to the right, between 0 and
 * drawerWidth, over the bottom child. While the drawer is enabled the layout intercepts every
 * touch. onTouchEvent then decides for each event whether it is part of a drag, whether it goes to
 * the bottom child (when fully open) or whether it passes on to the children. Drags and
 * programmatic opens and closes all go through setContentTranslation, which reports the slide
 * fraction to the listener. Releases snap into place through animateTo. Call setDrawerWidth first,
 * since the thresholds, slide fraction and animation duration are all derived from it.
 */
package app.sheet

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import app.util.dpToPx
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Layout whose view tagged "content_container" slides horizontally to reveal the view tagged "bottom_container".
 */
open class SlideDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Position of the previous event, not only of the DOWN, so each MOVE measures its delta from
     * the last event.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Totals since the DOWN, built from previous minus current, so leftward or upward movement
     * adds positive amounts.
     */
    private var totalDy = 0f
    private var totalDx = 0f
    private var isDragging = false
    /**
     * Set by a DOWN while the drawer isn't fully open; the first event the drawer takes over then
     * sends children one ACTION_CANCEL.
     */
    private var cancelPending = false
    private lateinit var contentContainer: View
    private lateinit var bottomContainer: View
    private var animator: Animator? = null
    private var drawerWidth = 0f
    private var openThreshold = 0f
    private var closeThreshold = 0f
    private var isAnimating = false
    private var drawerListener: DrawerListener? = null
    /**
     * A drag starts after 125dp of horizontal travel, or after a third of that when the drawer is
     * fully open.
     */
    private val dragThreshold = context.dpToPx(125)
    private val smallDragThreshold = dragThreshold / 3
    private var state = DrawerState.CLOSE

    var blockDrawer = false
    var enableDrawer = true

    interface DrawerListener {
        fun onDrawerOpened() {}

        fun onDrawerSlide(slideOffset: Float)

        fun onDrawerClosed()
    }

    fun setDrawerListener(drawerListener: DrawerListener) {
        this.drawerListener = drawerListener
    }

    /**
     * Snap thresholds for release; for example, a width of 300 gives openThreshold 225 and
     * closeThreshold 75.
     */
    fun setDrawerWidth(drawerWidth: Float) {
        this.drawerWidth = drawerWidth
        openThreshold = drawerWidth * .75f
        closeThreshold = drawerWidth * .25f
    }

    private enum class DrawerState {
        OPEN, CLOSE
    }

    /**
     * Duration scales with distance, 450 ms for a full drawerWidth, so moving 150 of 300 px takes
     * 225 ms. State is settled only when the animated value reaches the target.
     */
    private fun animateTo(from: Int, to: Int, sendCancelEvent: Boolean) {
        animator?.cancel()
        val animTime = abs(from - to) * 450L / drawerWidth

        ValueAnimator.ofInt(from, to).apply {
            duration = animTime.roundToLong()
            addUpdateListener {
                val value = it.animatedValue as Int
                setContentTranslation(value.toFloat())
                if (value == to) {
                    isAnimating = false
                    // Moving left or ending at 0 counts as closed, so 0 to 0 still yields CLOSE.
                    state = if (from > to || to == 0) {
                        DrawerState.CLOSE
                    } else {
                        DrawerState.OPEN
                    }
                    if (sendCancelEvent) {
                        cancelTouch()
                    }
                }
            }
            isAnimating = true
            start()
        }.also {
            animator = it
        }
    }

    /**
     * When fully open, every child receives the event, so the bottom container can be touched;
     * otherwise only the content does.
     */
    private fun dispatchTouchEventForChildren(event: MotionEvent, toAllChildren: Boolean = false) {
        if (isDrawerFullyOpen() || toAllChildren) {
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                childView.dispatchTouchEvent(event)
            }
        } else {
            contentContainer.dispatchTouchEvent(event)
        }
    }


    /**
     * True for any offset of at least half a pixel, whether partly or fully open.
     */
    private fun isContentOpen(): Boolean = contentContainer.translationX.roundToInt() > 0

    /**
     * The result depends on the starting state. With width 300, a release at 150 opens a closed
     * drawer (past 75) but closes an open one (under 225).
     */
    private fun isPastThreshold(): Boolean {
        return if (state == DrawerState.OPEN) {
            contentContainer.translationX > openThreshold
        } else {
            contentContainer.translationX > closeThreshold
        }
    }

    /**
     * Both sides are rounded, so a translation within half a pixel of the width counts as fully
     * open.
     */
    fun isDrawerFullyOpen(): Boolean = contentContainer.translationX.roundToInt() == drawerWidth.roundToInt()

    private fun cancelTouch() {
        // A synthetic DOWN (action 0) at (0,0), then the same event as CANCEL, run through this
        // view's own onTouchEvent. isAnimating is already false here, so neither event is
        // swallowed. The DOWN resets the drag totals, and the CANCEL, matching no branch, goes on
        // to the children.
        val cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0, 0f, 0f, 0)
        onTouchEvent(cancelEvent)
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        onTouchEvent(cancelEvent)
        cancelEvent.recycle()
    }

    /**
     * Callers do the clamping. The listener hears closed at 0 or below and opened at full width,
     * and always gets the fraction, for example 150 of 300 gives 0.5.
     */
    private fun setContentTranslation(toX: Float) {
        contentContainer.translationX = toX
        if (toX <= 0f) {
            drawerListener?.onDrawerClosed()
        }
        if (isDrawerFullyOpen()) {
            drawerListener?.onDrawerOpened()
        }
        drawerListener?.onDrawerSlide(toX / drawerWidth)
    }

    fun closeDrawer() {
        animateTo(contentContainer.translationX.roundToInt(), 0, false)
    }

    fun openDrawer(sendCancelEvent: Boolean = false) {
        animateTo(contentContainer.translationX.roundToInt(), drawerWidth.roundToInt(), sendCancelEvent)
    }

    /**
     * Any position short of fully open, including mid-slide, opens with the synthetic cancel
     * sequence.
     */
    fun toggleDrawer() {
        if (isDrawerFullyOpen()) {
            closeDrawer()
        } else {
            openDrawer(true)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Every touch and drawer call reads these two views, so both tagged children have to be
        // present in the inflated layout.
        contentContainer = findViewWithTag("content_container")
        bottomContainer = findViewWithTag("bottom_container")
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Intercepting every event while enabled sends the whole gesture here; onTouchEvent
        // forwards it to the children itself.
        return enableDrawer
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (enableDrawer && !blockDrawer) {
            val action = event.action
            // Touches during a snap animation are consumed and not forwarded.
            if (isAnimating) {
                return true
            }
            // Cleared whenever the drawer handles the event itself; if still true, the event goes
            // on to the children at the end.
            var isDispatched = true
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    totalDy = 0f
                    totalDx = 0f
                    isDragging = false
                    // When fully open, the DOWN goes only to the bottom container; otherwise the
                    // children get it later and a cancel is armed in case a drag takes over.
                    if (isDrawerFullyOpen()) {
                        bottomContainer.dispatchTouchEvent(event)
                        isDispatched = false
                    } else {
                        cancelPending = true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = downX - event.x
                    val dy = downY - event.y
                    totalDx += (dx)
                    totalDy += (dy)
                    val t = if (isDrawerFullyOpen()) smallDragThreshold else dragThreshold
                    // The drag needs horizontal travel above the threshold and more than 5.5 times
                    // the vertical travel. With 130 horizontal, 20 vertical passes (110) and 30
                    // vertical fails (165). Once started, the drag lasts until the next DOWN.
                    if (abs(totalDx) > t && abs(totalDx) > abs(totalDy * 5.5f) || isDragging) {
                        isDragging = true
                        // dx is previous minus current x, so moving the finger right makes dx
                        // negative and increases the translation.
                        var x = contentContainer.translationX - dx
                        // The upper bound is clamped here; the lower bound is clamped to 0 in the
                        // setContentTranslation call.
                        if (x >= drawerWidth) {
                            state = DrawerState.OPEN
                            x = drawerWidth
                        }
                        if (x <= 0f) {
                            state = DrawerState.CLOSE
                        }
                        setContentTranslation(if (x > 0) x else 0f)
                        isDispatched = false
                    } else {
                        // Below the drag threshold, an open drawer keeps passing moves to the
                        // bottom container.
                        if (isDrawerFullyOpen()) {
                            bottomContainer.dispatchTouchEvent(event)
                            isDispatched = false
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // For a tap on a fully open drawer, if the bottom container doesn't handle the
                    // UP, the drawer closes.
                    if (isDrawerFullyOpen() && !isDragging) {
                        if (!bottomContainer.dispatchTouchEvent(event)) {
                            closeDrawer()
                        }
                        isDispatched = false
                    } else if (isContentOpen() && isDragging) {
                        if (isPastThreshold()) {
                            openDrawer(false)
                        } else {
                            closeDrawer()
                        }
                        isDispatched = false
                    }
                }
            }
            // Stored after handling, so the next MOVE's delta is measured from this event.
            downX = event.x
            downY = event.y
            if (isDispatched) {
                dispatchTouchEventForChildren(event)
            } else if (cancelPending) {
                event.action = MotionEvent.ACTION_CANCEL
                dispatchTouchEventForChildren(event, true)
                cancelPending = false
            }
        } else {
            // When disabled or blocked, events pass straight through, but true is still returned,
            // so this view keeps receiving the gesture.
            dispatchTouchEventForChildren(event)
        }

        return true
    }
}
