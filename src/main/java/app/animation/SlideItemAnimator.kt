/*
 * Slides RecyclerView items in and out horizontally by overriding the add and remove hooks of
 * BaseAddRemoveAnimator. An added item starts one measured width to the left and moves to zero
 * translation. A removed item moves one width to the right. Both animations use the shared
 * interpolator and run for 60 ms.
 */
package app.animation

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A [RecyclerView.ItemAnimator] which removes and adds items by sliding them out/in
 * horizontally.
 */
class SlideItemAnimator @JvmOverloads constructor(
        private val interpolator: Interpolator = LinearInterpolator()) : BaseAddRemoveAnimator() {

    init {
        // Only additions and removals are animated. A changed item is not cross-faded.
        supportsChangeAnimations = false
        setRemoveDuration(60L)
        setAddDuration(60L)
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        ViewCompat.animate(holder.itemView).run {
            translationX(0f)
            setDuration(addDuration)
            setInterpolator(this@SlideItemAnimator.interpolator)
            // The listener and the start delay are built per holder, so every item carries its own
            // bookkeeping and stagger.
            setListener(AddAnimatorListener(holder))
            setStartDelay(getAddStartDelay(holder))
            start()
        }
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        ViewCompat.animate(holder.itemView).run {
            translationX(holder.itemView.measuredWidth.toFloat())
            setDuration(removeDuration)
            setInterpolator(this@SlideItemAnimator.interpolator)
            setListener(RemoveAnimatorListener(holder))
            setStartDelay(getRemoveStartDelay(holder))
            start()
        }
    }

    override fun prepareForAddAnimation(holder: RecyclerView.ViewHolder) {
        // Alpha is forced to 1 so the item is visible while it slides. For example, a width of
        // 1080 starts it at translationX -1080.
        holder.itemView.alpha = 1f
        holder.itemView.translationX = -holder.itemView.measuredWidth.toFloat()
    }

    override fun resetTranslation(holder: RecyclerView.ViewHolder) {
        holder.itemView.translationX = 0f
    }
}
