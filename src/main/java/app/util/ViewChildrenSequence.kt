/*
 * Iterates a View's direct children lazily; a View that isn't a ViewGroup yields nothing.
 */
package app.util

import android.view.View
import android.view.ViewGroup
import java.util.ConcurrentModificationException

internal class ViewChildrenSequence(private val view: View) : Sequence<View> {

    override fun iterator() = view.let { if (it is ViewGroup) ChildIterator(it) else emptyList<View>().iterator() }

    /**
     * Yields all child [View]s in a single [ViewGroup].
     */
    private class ChildIterator(view: ViewGroup) : Iterator<View> {

        private val parent = view
        /**
         * The child count is captured when the iterator is created; hasNext compares it with the
         * live count and throws ConcurrentModificationException if children were added or removed
         * during iteration.
         */
        private val childCount = view.childCount
        private var index = 0

        private fun verifyChildCount() {
            if (childCount != parent.childCount) throw ConcurrentModificationException()
        }

        override fun hasNext(): Boolean {
            verifyChildCount()
            return index < childCount
        }

        override fun next(): View {
            if (!hasNext()) throw NoSuchElementException()
            // Post-increment, so each call returns the current child and moves on to the next
            // index.
            return parent.getChildAt(index++)
        }
    }
}
