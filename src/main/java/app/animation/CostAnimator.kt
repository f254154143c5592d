/*
 * Animates displayed prices, counts and sums from what a view currently shows to a new target,
 * always over 300 ms with a linear interpolator. Each public method reads its start value from the
 * view's cost tag, its stored cart fields or its current text. It then starts a ValueAnimator
 * whose update listener sends each frame to a private helper, which converts the animated value
 * and writes it back to the view. The two sum animators can run a callback when the animation
 * ends. Apart from the shared default formatter, the object keeps no state between calls.
 */
package app.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import app.util.formatCurrency
import app.util.isEqualTo
import app.util.isWhole
import app.util.roundToHundredths
import app.util.roundToPlainString

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.view.costView.CostDisplay
import com.foodsoul.presentation.base.view.costView.CostTextView

import kotlin.math.round

object CostAnimator {

    /**
     * Moves a cart item's cost and count, and the cart's full cost, together toward their targets.
     * The count target is read from item.count on every frame rather than captured. The animator
     * is returned already started.
     */
    fun animateCartItemCost(
        costView: CostTextView,
        cost: Double,
        fullCost: Double,
        item: CartItem,
    ): ValueAnimator {
        // The 0 to 1 output is only a fraction; applyCartItemFrame turns it into all three values,
        // so a single animator keeps them in step.
        val editValueAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        editValueAnimator.interpolator = LinearInterpolator()
        // Start values are captured once so every frame interpolates from the same origin
        val startCost: Double = costView.currentCartItemCost
        val startCount: Int = costView.currentCartItemCount
        val startFullCost: Double = costView.currentCartFullCost
        editValueAnimator.addUpdateListener { animator ->
            applyCartItemFrame(
                startCost,
                cost,
                startCount,
                item,
                startFullCost,
                fullCost,
                costView,
                animator
            )
        }
        editValueAnimator.duration = 300
        editValueAnimator.start()

        return editValueAnimator
    }


    fun animateCost(
        costView: CostDisplay,
        sum: Double,
        endAnimation: (() -> Unit)? = null,
    ) {
        // The previous sum comes from the view's tag, and the digit count of the target decides
        // how each frame is rounded.
        val oldSum = getCostFromTag(costView)
        val mantissa = decimalDigitCount(sum)

        // When the sums are equal, the value is set directly with no animation, and endAnimation
        // is not invoked on this path.
        if (oldSum.isEqualTo(sum)) {
            setCostFromValue(costView, sum, mantissa)
            return
        }

        // For oldSum 10.0 and sum 25.0, an Int animator's frames set cost exactly. For sum 25.5 a
        // Float animator is used instead, and if its plain string is "25.5", frames are rounded to
        // 1 digit.
        val animator = createCostAnimator(oldSum, sum)
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            updateCostFromAnimator(costView, mantissa, animation)
        }
        // Android also calls onAnimationEnd after cancel, so the callback runs in that case too.
        animator.addListener(CostEndListener(endAnimation))
        animator.duration = 300
        animator.start()
    }

    /**
     * Unlike animateCost, this always animates floats and rounds each frame to hundredths, whether
     * or not the target is whole.
     */
    fun animateCostFloat(
        costView: CostDisplay,
        sum: Double,
        endAnimation: (() -> Unit)? = null,
    ) {
        val oldSum = getCostFromTag(costView).roundToHundredths()
        // Only the old sum is rounded before comparing; the target is compared as given.
        if (oldSum.isEqualTo(sum)) {
            costView.cost = sum.roundToHundredths()
            return
        }

        val animator = ValueAnimator.ofFloat(oldSum.toFloat(), sum.toFloat())
        animator.interpolator = LinearInterpolator()

        animator.addUpdateListener { animation ->
            setCostFromAnimatedFloat(costView, animation)
        }

        animator.addListener(SumEndListener(endAnimation))
        animator.duration = 300
        animator.start()
    }

    fun animateTextCount(textView: TextView, value: Double) {
        if (value >= 0) {
            // Text that isn't an integer, such as "1.5" or empty text, makes the animation start
            // from 0.
            val currentCount = textView.text.toString().toIntOrNull()
            // The target is truncated by toInt, so 2.9 ends at 2.
            val animator = ValueAnimator.ofInt(currentCount ?: 0, value.toInt())
            animator.duration = 300
            animator.addUpdateListener { animation ->
                updateTextFromAnimator(textView, animation)
            }
            animator.start()
        } else {
            // Negative values skip animation and show Double.toString, for example "-1.0".
            textView.text = value.toString()
        }
    }

    fun animateFormattedText(
        textView: TextView,
        value: Float,
        formatListener: (Float) -> String = FloatFormatter.default,
    ) {
        if (value >= 0) {
            // Commas become dots before parsing, so "12,50" starts from 12.5; unparseable text
            // starts from 0.
            val currentSum = textView.text.toString().replace(',', '.').toFloatOrNull()
            val animator = ValueAnimator.ofFloat(currentSum ?: 0f, value)
            animator.duration = 300
            animator.addUpdateListener { animation ->
                updateTextWithFormatter(textView, formatListener, animation)
            }
            animator.start()
        } else {
            textView.text = value.toString()
        }
    }

    /**
     * Runs the optional callback only when the animator ends; start, repeat and cancel do nothing.
     */
    private class CostEndListener(
        private val endAnimation: (() -> Unit)?,
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            // nothing to do
        }

        override fun onAnimationEnd(animator: Animator) {
            endAnimation?.invoke()
        }

        override fun onAnimationRepeat(animator: Animator) {
            // nothing to do
        }

        override fun onAnimationCancel(animator: Animator) {
            // nothing to do
        }
    }

    /**
     * Behaves like CostEndListener; animateCostFloat uses this one.
     */
    private class SumEndListener(
        private val endAnimation: (() -> Unit)?,
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            // nothing to do
        }

        override fun onAnimationEnd(animator: Animator) {
            endAnimation?.invoke()
        }

        override fun onAnimationRepeat(animator: Animator) {
            // nothing to do
        }

        override fun onAnimationCancel(animator: Animator) {
            // nothing to do
        }
    }

    private fun applyCartItemFrame(
        startCost: Double,
        cost: Double,
        startCount: Int,
        item: CartItem,
        startFullCost: Double,
        fullCost: Double,
        costView: CostTextView,
        animation: ValueAnimator,
    ) {
        (animation.animatedValue as? Float)?.let { value ->
            val costFloat = startCost + (cost - startCost) * value
            // For startCount 2, item.count 5 and a fraction of 0.5, this gives 3.5.
            // kotlin.math.round rounds ties to even, so 3.5 shows as 4 and 2.5 would show as 2.
            val count = startCount + (item.count - startCount) * value
            val countInt = round(count).toInt()
            val costFullFloat = startFullCost + (fullCost - startFullCost) * value
            costView.setAnimatedValues(costFloat, countInt, costFullFloat)
        }
    }

    private fun updateCostFromAnimator(
        costView: CostDisplay,
        roundNumber: Int,
        animation: ValueAnimator,
    ) {
        setCostFromValue(costView, animation.animatedValue, roundNumber)
    }

    /**
     * Frames whose value isn't a Float are ignored.
     */
    private fun setCostFromAnimatedFloat(
        costView: CostDisplay,
        animation: ValueAnimator,
    ) {
        (animation.animatedValue as? Float)?.let { value ->
            costView.cost = value.toDouble().roundToHundredths()
        }
    }

    // Whole sums are animated as integers, others as floats
    private fun createCostAnimator(
        oldSum: Double,
        sum: Double,
    ): ValueAnimator =
        if (sum.isWhole()) {
            ValueAnimator.ofInt(oldSum.toInt(), sum.toInt())
        } else {
            ValueAnimator.ofFloat(oldSum.toFloat(), sum.toFloat())
        }

    /**
     * The tag may hold a Float, Double or Int; a null tag or any other type counts as 0.0.
     */
    private fun getCostFromTag(costView: CostDisplay): Double =
        when (val tag = costView.costTag) {
            is Float -> tag.toDouble()
            is Double -> tag.toDouble()
            is Int -> tag.toDouble()
            else -> 0.0
        }

    /**
     * Counts the digits after the separator in the plain-string form, for example "12.345" gives 3
     * and "12" gives 0. Splitting on both "." and "," handles either separator.
     */
    private fun decimalDigitCount(sum: Double): Int {
        val sumString: String = sum.roundToPlainString()
        return if (sumString.contains(".") || sumString.contains(",")) {
            sumString.split(".", ",").getOrNull(1)?.length ?: 0
        } else {
            0
        }
    }

    private fun updateTextFromAnimator(
        textView: TextView,
        animation: ValueAnimator,
    ) {
        textView.text = animation.animatedValue.toString()
    }

    private fun updateTextWithFormatter(
        textView: TextView,
        formatListener: (Float) -> String,
        animation: ValueAnimator,
    ) {
        (animation.animatedValue as? Float)?.let { value ->
            textView.text = formatListener.invoke(value.roundToHundredths())
        }
    }

    /**
     * Int frames set cost without rounding, Float and Double frames go through setCostRounded with
     * the digit count, and any other type is ignored.
     */
    private fun setCostFromValue(
        costView: CostDisplay,
        value: Any?,
        roundNumber: Int,
    ) {
        when (value) {
            is Double -> costView.setCostRounded(value, roundNumber)
            is Float -> costView.setCostRounded(value.toDouble(), roundNumber)
            is Int -> costView.cost = value.toDouble()
        }
    }

    /**
     * A function object that formats through formatCurrency; default always returns the one shared
     * FLOAT_FORMATTER instance.
     */
    private class FloatFormatter : (Float) -> String {
        override fun invoke(value: Float): String = formatFloat(value)

        fun formatFloat(value: Float): String = value.formatCurrency()

        companion object {
            val FLOAT_FORMATTER = FloatFormatter()

            val default
                get() = FLOAT_FORMATTER
        }
    }
}
