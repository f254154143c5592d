/*
 * animateAdd and animateRemove only queue holders; runPendingAnimations moves them to the running
 * lists and hands each one to the subclass, removals first. A running holder leaves its list only
 * through the onAnimationEnd of AddAnimatorListener or RemoveAnimatorListener. That callback
 * resets the view, reports the holder finished and, once nothing is pending or running, reports
 * all animations done, so each subclass animation needs the matching listener attached. Moves and
 * changes are reported finished at once.
 */
package app.animation

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlin.math.abs

/**
 * Аниматор списка, анимирующий только добавление и удаление элементов; перемещения и изменения
 * применяются сразу. Сами анимации задают наследники.
 */
abstract class BaseAddRemoveAnimator : SimpleItemAnimator() {

    private val pendingRemovals = mutableListOf<RecyclerView.ViewHolder>()
    private val pendingAdditions = mutableListOf<RecyclerView.ViewHolder>()
    private val removeAnimations = mutableListOf<RecyclerView.ViewHolder>()
    private val addAnimations = mutableListOf<RecyclerView.ViewHolder>()

    protected abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    protected abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    protected open fun prepareForAddAnimation(holder: RecyclerView.ViewHolder) {}

    protected open fun resetTranslation(holder: RecyclerView.ViewHolder) {}

    /**
     * Staggers additions by a quarter of the duration per position: with addDuration 120 ms,
     * position 3 waits 3*120/4 = 90 ms. abs turns NO_POSITION (-1) into 30 ms rather than a
     * negative delay.
     */
    protected fun getAddStartDelay(holder: RecyclerView.ViewHolder): Long =
        abs(holder.bindingAdapterPosition * addDuration / 4)

    /**
     * Uses oldPosition because a removed holder no longer has a current adapter position.
     */
    protected fun getRemoveStartDelay(holder: RecyclerView.ViewHolder): Long =
        abs(holder.oldPosition * removeDuration / 4)

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        // Finishing any earlier work on this holder first keeps it from sitting in a pending list
        // twice.
        endAnimation(holder)
        pendingRemovals.add(holder)
        // Returning true asks RecyclerView to call runPendingAnimations.
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        // Runs at queue time, before the add animation starts.
        prepareForAddAnimation(holder)
        pendingAdditions.add(holder)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        dispatchMoveFinished(holder)
        // false means nothing was queued; the item just takes its new place.
        return false
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        dispatchChangeFinished(oldHolder, true)
        // A change in place gives the same holder twice, and it is reported once.
        if (newHolder != null && newHolder !== oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    override fun runPendingAnimations() {
        pendingRemovals.forEach {
            removeAnimations.add(it)
            animateRemoveImpl(it)
        }
        pendingRemovals.clear()
        pendingAdditions.forEach {
            addAnimations.add(it)
            animateAddImpl(it)
        }
        pendingAdditions.clear()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        ViewCompat.animate(item.itemView).cancel()
        // Only pending holders are reset and reported here; a running holder is still finished by
        // its listener.
        if (pendingRemovals.remove(item)) {
            ViewResetter.resetViewState(item.itemView)
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            resetTranslation(item)
            ViewResetter.resetViewState(item.itemView)
            dispatchAddFinished(item)
        }
        dispatchFinishedWhenDone()
    }

    override fun endAnimations() {
        // Walks over copies, because endAnimation removes items from the lists being walked.
        pendingRemovals.toList().forEach { endAnimation(it) }
        pendingAdditions.toList().forEach { endAnimation(it) }
        (removeAnimations + addAnimations).forEach { ViewCompat.animate(it.itemView).cancel() }
        dispatchAnimationsFinished()
    }

    override fun isRunning(): Boolean = pendingRemovals.isNotEmpty() || pendingAdditions.isNotEmpty() ||
            removeAnimations.isNotEmpty() || addAnimations.isNotEmpty()

    private fun dispatchFinishedWhenDone() {
        // Called after each finish, so the all-done report comes after the last holder.
        if (!isRunning()) dispatchAnimationsFinished()
    }

    protected inner class AddAnimatorListener(private val holder: RecyclerView.ViewHolder) : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View) = dispatchAddStarting(holder)

        /**
         * A cancel only resets translation; the running list is cleaned up in onAnimationEnd.
         */
        override fun onAnimationCancel(view: View) = resetTranslation(holder)

        override fun onAnimationEnd(view: View) {
            ViewResetter.resetViewState(view)
            dispatchAddFinished(holder)
            addAnimations.remove(holder)
            dispatchFinishedWhenDone()
        }
    }

    protected inner class RemoveAnimatorListener(private val holder: RecyclerView.ViewHolder) : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View) = dispatchRemoveStarting(holder)

        override fun onAnimationCancel(view: View) = resetTranslation(holder)

        override fun onAnimationEnd(view: View) {
            ViewResetter.resetViewState(view)
            dispatchRemoveFinished(holder)
            removeAnimations.remove(holder)
            dispatchFinishedWhenDone()
        }
    }
}
