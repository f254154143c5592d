/*
 * Lazily visits every View below the given view, excluding the view itself; a View that isn't a
 * ViewGroup yields nothing.
 */
package app.util

import android.view.View
import android.view.ViewGroup

internal class ViewTreeSequence(private val view: View) : Sequence<View> {

    override fun iterator() = view.let { if (it is ViewGroup) DepthFirstIterator(it) else emptyList<View>().iterator() }

    /**
     * Yields all [View]s in a subtree, depth-first.
     */
    private class DepthFirstIterator(view: View) : Iterator<View> {

        /**
         * Pending child sequences. A group's children are pushed when the group is returned and
         * are visited only after the current sibling list ends, most recently pushed first; for
         * root children A(a1, a2) and B(b1) the order is A, B, b1, a1, a2.
         */
        private val stack = arrayListOf<Sequence<View>>(view.children())
        private var current = stack.removeLast().iterator()

        override fun next(): View {
            if (!hasNext()) throw NoSuchElementException()
            val next = current.next()
            if (next is ViewGroup && next.childCount > 0) stack.add(next.children())
            return next
        }

        override fun hasNext(): Boolean {
            // Pops the next sequence once the current one is used up; only groups with children
            // are pushed, so one pop is enough.
            if (!current.hasNext() && stack.isNotEmpty()) {
                current = stack.removeLast().iterator()
            }
            return current.hasNext()
        }
    }
}
