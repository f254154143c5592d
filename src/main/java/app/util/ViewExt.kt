/*
 * Kotlin extensions for Android views: visibility, keyboard, height animation, text input, lazy
 * view binding, chained focus listeners and rounded-shadow backgrounds. Height animation runs a
 * ValueAnimator and writes each value into layoutParams.height through setHeight, so the view
 * needs layoutParams before it starts. Focus listeners are chained by replacing the view's single
 * OnFocusChangeListener with a FocusChangeDispatcher that keeps the earlier listener. The shadow
 * helpers stack a shadow ShapeDrawable under the current background in a LayerDrawable, which can
 * be limited to the selected state.
 */
package app.util

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.os.IBinder
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.scale.LayoutScale
import com.crashlytics.CrashlyticsManager
import com.google.android.material.appbar.AppBarLayout
import ru.FoodSoul.KrasnodarNet.R

/**
 * With null the field is cleared and the cursor goes to 0; otherwise the cursor goes after the
 * last character.
 */
fun EditText.setTextAndMoveCursor(text: String?) {
    setText(text ?: "")
    setSelection(text?.length ?: 0)
}

/**
 * makeInvisible chooses INVISIBLE, which keeps the view's layout space, over GONE when hiding; it
 * is ignored when isVisible is true.
 */
fun View.updateVisibility(isVisible: Boolean, makeInvisible: Boolean = false) =
    if (isVisible) setVisible() else if (makeInvisible) setInvisible() else setGone()

/**
 * Toggles the soft keyboard with the forced-show and implicit-only-hide flags; without an
 * InputMethodManager the as? cast makes this a no-op.
 */
fun View.toggleKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Needs a window token, so a view that is not attached to a window is skipped without error.
 */
fun View.hideKeyboard() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    val token: IBinder? = windowToken
    if (token != null && manager != null) {
        manager.hideSoftInputFromWindow(token, 0)
    }
}

/**
 * Starts from the current laid-out height, so before the first layout it animates from 0.
 */
fun View.animateHeightToZero(interpolator: TimeInterpolator, duration: Long) =
    animateHeight(height, 0, interpolator, duration)

/**
 * Each frame writes the animated Int into layoutParams.height; the started animator is returned so
 * that callers can cancel it or add listeners.
 */
fun View.animateHeight(heightStart: Int, heightFinish: Int, interpolator: TimeInterpolator, duration: Long) =
    ValueAnimator.ofInt(heightStart, heightFinish).apply {
        addUpdateListener { updateHeightFromAnimator(it) }
        setDuration(duration)
        setInterpolator(interpolator)
        start()
    }

fun View.measureHeight(): Int {
    // Measures at exactly the current width with an UNSPECIFIED height spec (the value 0), giving
    // the height the content wants; this overwrites the view's measured size, and before layout
    // the width is 0.
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
    return measuredHeight
}

/**
 * Grows or shrinks from the current height to the height the content wants.
 */
inline fun View.animateHeightToMeasured(interpolator: TimeInterpolator, duration: Long) =
    animateHeight(height, measureHeight(), interpolator, duration)

private fun View.updateHeightFromAnimator(animator: ValueAnimator) {
    // animateHeight builds its animators with ofInt, so their animated values are Ints.
    val value = animator.animatedValue as Int
    setHeight(value)
}

/**
 * Only onTextChanged is forwarded; with onlyFocused, changes made while the field is unfocused,
 * such as setText from code, are skipped. The watcher is not returned to the caller.
 */
fun EditText.addOnTextChangedListener(onlyFocused: Boolean = false, onTextChanged: (String) -> Unit) =
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s == null) return
                if(onlyFocused && !isFocused) return

                onTextChanged.invoke(s.toString())
            }
        })

/**
 * The Context overload is deprecated from API 23 (M) but is the only one available below it.
 */
fun TextView.setTextAppearanceCompat(@StyleRes textAppearance: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(textAppearance)
    } else {
        @Suppress("DEPRECATION")
        setTextAppearance(context, textAppearance)
    }
}

fun TextView.setMaxLength(maxLength: Int) {
    // Removes any existing LengthFilter before adding the new one, so repeated calls replace the
    // limit instead of stacking it; other filters keep their order.
    filters = filters.filterNot { it is InputFilter.LengthFilter }.toMutableList().apply {
        add(InputFilter.LengthFilter(maxLength))
    }.toTypedArray()
}

/**
 * Sets all paddings to specified value. If value was not specified keeps
 * the current padding.
 *
 * @param start start padding
 * @param top top padding
 * @param end end padding
 * @param bottom bottom padding
 *
 * @see setPadding
 */
fun View.setPaddings(
    start: Int = paddingStart,
    top: Int = paddingTop,
    end: Int = paddingEnd,
    bottom: Int = paddingBottom
) = setPadding(start, top, end, bottom)

/**
 * Does nothing when the parent is null or is not a ViewGroup.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Null unless the bar's layout params are CoordinatorLayout params that carry an
 * AppBarLayout.Behavior.
 */
val AppBarLayout.appBarBehavior: AppBarLayout.Behavior?
    get() = (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior

fun CompoundButton.toggleChecked() { isChecked = !isChecked }

/**
 * LazyThreadSafetyMode.NONE takes no lock, so the first access should come from a single thread,
 * such as the UI thread.
 */
private fun <T> lazyNoSync(initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * The view is looked up on first access, so read it only after the content view is set; the cast
 * to T is unchecked, so a wrong type shows up only where the value is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Activity.bind(@IdRes id: Int): Lazy<T> =
    lazyNoSync { findViewById<View>(id) as T }

@Suppress("UNCHECKED_CAST")
fun <T : Any> View.bindView(@IdRes id: Int): Lazy<T> =
    lazyNoSync { findViewById<View>(id) as T }

fun View.playClickAnimation() {
    // Clears any running animation first, so a repeated tap restarts the scale; the view shrinks
    // to 95% around its center and returns (REVERSE with one repeat), taking 150 ms each way.
    clearAnimation()
    val anim = ScaleAnimation(
        1F,
        .95F,
        1F,
        .95F,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).apply {
        repeatMode = Animation.REVERSE
        repeatCount = 1
        duration = 150
    }
    startAnimation(anim)
}

fun View.setVisible() { visibility = View.VISIBLE }

fun View.setInvisible() { visibility = View.INVISIBLE }

fun View.setGone() { visibility = View.GONE }

fun View.isVisible() = visibility == View.VISIBLE

/**
 * Cancels any running fade first. Showing resets alpha to 0 only when the view was not VISIBLE,
 * then fades to 1 over 200 ms; hiding fades to 0 and sets GONE when the fade ends, leaving alpha
 * at 0.
 */
fun View.setVisibleAnimated(visible: Boolean) {
    animate().cancel()
    if (visible) {
        if (!isVisible()) alpha = 0f
        setVisible()
        animate().alpha(1f).setDuration(200L).start()
    } else {
        animate().alpha(0f).setDuration(200L).withEndAction { setGone() }.start()
    }
}

/**
 * Assigning layoutParams back makes the view request a new layout; the view must already have
 * layoutParams.
 */
fun View.setHeight(height: Int) {
    val params = layoutParams
    params.height = height
    layoutParams = params
}

fun View.setWidth(width: Int) {
    val params = layoutParams
    params.width = width
    layoutParams = params
}

/**
 * The first call wraps any existing listener in a FocusChangeDispatcher, placed ahead of the new
 * listener; later calls add to that dispatcher. callFirst puts the new listener before all current
 * ones.
 */
fun View.addOnFocusChangeListener(
    listener: View.OnFocusChangeListener,
    callFirst: Boolean = false
) {
    val existListener = onFocusChangeListener
    if (existListener != null && existListener is FocusChangeDispatcher) {
        existListener.addListener(listener, callFirst)
        return
    }
    val dispatcher = FocusChangeDispatcher()
    if (existListener != null) dispatcher.addListener(existListener, false)
    dispatcher.addListener(listener, callFirst)
    onFocusChangeListener = dispatcher
}

/**
 * Registers an OrientationChangeListener built from this view's context and the callback; the
 * listener is not returned to the caller.
 */
fun View.addOnLayoutChangedListener(listener: (() -> Unit)) {
    addOnLayoutChangeListener(
        OrientationChangeListener(context, listener)
    )
}

// Removes all text watchers through the private listener list of TextView
inline fun EditText.clearTextWatchers() {
    try {
        // Reads the private TextView field by reflection; any failure is logged to Crashlytics
        // instead of thrown. Clearing the list drops every watcher on the field, not only those
        // added through addOnTextChangedListener.
        val tvListeners = TextView::class.java.getDeclaredField("mListeners")
        tvListeners.isAccessible = true
        (tvListeners.get(this) as? ArrayList<*>)?.clear()
    } catch (ex: Exception) {
        CrashlyticsManager.logThrowable(ex)
    }
}

fun View.setHeightToScreenFraction() {
    val params = layoutParams
    // Height is the screen height in px divided by LayoutScale.factor, e.g. 2000 px with factor 2
    // gives 1000 px; with null layoutParams only the layout request runs.
    params?.height = (context.getScreenHeightPx() / LayoutScale.factor).toInt()
    requestLayout()
}

fun View.setRoundedShadow(
    cornerRadius: Float,
    shadowRadius: Float,
    onlyForSelectState: Boolean = false,
    @ColorInt
    backgroundColor: Int = Color.TRANSPARENT
) {
    // The shadow color comes from the theme attribute colorShadow; the other arguments pass
    // through unchanged, with no offset.
    val shadowColor = context.getThemeColor(R.attr.colorShadow)
    applyRoundedShadow(
        shadowColor,
        cornerRadius = cornerRadius,
        shadowRadius = shadowRadius,
        onlyForSelectState = onlyForSelectState,
        backgroundColor = backgroundColor
    )
}

fun View.applyRoundedShadow(
    @ColorInt shadowColor: Int,
    cornerRadius: Float,
    shadowRadius: Float,
    onlyForSelectState: Boolean = false,
    @ColorInt backgroundColor: Int = Color.TRANSPARENT,
    dxDp: Float = 0f,
    dyDp: Float = 0f
) {
    // RoundRectShape takes eight radii, an x/y pair for each corner, so all four corners get
    // cornerRadius.
    val outerRadii = FloatArray(8) { cornerRadius }
    // A backgroundColor other than transparent replaces the background with a rounded fill;
    // otherwise the existing background is used, and when there is none the function returns
    // without changes.
    if (backgroundColor != Color.TRANSPARENT) {
        background = ShapeDrawable().apply {
            shape = RoundRectShape(outerRadii, null, null)
            paint.color = backgroundColor
        }
    }
    val bg = background ?: return
    val shadowDrawable = ShapeDrawable().apply {
        // The shadow offsets are converted from dp, while shadowRadius is used in pixels as given.
        paint.setShadowLayer(
            shadowRadius,
            context.dpToPx(dxDp).toFloat(),
            context.dpToPx(dyDp).toFloat(),
            shadowColor
        )
        shape = RoundRectShape(outerRadii, null, null)
    }
    // Shadow layers on shapes are drawn by hardware acceleration only from API 28, so on API 27
    // and below the view switches to a software layer.
    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowDrawable.paint)
    val layerDrawable = LayerDrawable(arrayOf(shadowDrawable, bg))
    // Layer 0, the shadow, is inset by 1 px on every side; layer 1, the background, is drawn on
    // top at full size.
    layerDrawable.setLayerInset(
        0,
        1,
        1,
        1,
        1
    )
    // Without onlyForSelectState the shadow is always shown.
    if (!onlyForSelectState) {
        background = layerDrawable
        return
    }
    val stateDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_selected), layerDrawable)
        // The empty state set matches every state and must be added last, because
        // StateListDrawable uses the first state that matches.
        addState(intArrayOf(), bg)
    }
    background = stateDrawable
}
