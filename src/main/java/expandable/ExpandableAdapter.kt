/*
 * Flattens a three-level tree of grandparents, parents and children into one RecyclerView list
 * whose rows can be expanded and collapsed. The rows on screen live in items: expanding inserts a
 * wrapper's visibleChildren right after it, and collapsing removes its descendants. Every change
 * is followed by WrapperPositionAssigner.assignItemPositions and a notify call. View holders
 * report clicks through expandCallback, which routes to updateExpanded or collapseByType. When
 * isEnabled is false, legacy holders are used and grandparents stay open, because
 * expandAllGrandparents inserts all their descendants and collapseWrappers skips them.
 */
package expandable

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemListener
import app.listener.LoadListener
import app.prefs.SettingsPrefs
import app.util.isNotEmptyCollection
import app.util.isNullOrEmpty
import expandable.type.ExpandType
import expandable.type.WrapperPosition
import expandable.wrapper.ExpandableChild
import expandable.wrapper.ExpandableGrandParent
import expandable.wrapper.ExpandableParent
import expandable.wrapper.ExpandableWrapper
import legacy.LegacyViewHolder

abstract class ExpandableAdapter<C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C>, PVH : ExpandableViewHolder, GPVH : ExpandableViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read again on each access, so a settings change shows at the next create or bind. True
     * selects expandable holders; false selects legacy holders with grandparents kept open.
     */
    protected val isEnabled: Boolean get() = !SettingsPrefs.isHorizontalCategories

    private var recyclerView: RecyclerView? = null
    private var listener: LoadListener? = null
    /**
     * Rows in display order, with the descendants of an expanded wrapper directly after it;
     * adapter positions index straight into this list.
     */
    val items: MutableList<ExpandableWrapper<C, P, GP>> = mutableListOf()
    /**
     * Attached to grandparent and parent holders in onCreateViewHolder. An expand click opens the
     * clicked row, while a collapse click ignores the position and closes rows by type through
     * collapseByType.
     */
    private val expandCallback = object : ItemListener {
        override fun onItemInserted(position: Int, type: ExpandType) {
            updateExpanded(position, type, true)
        }

        override fun onItemRemoved(position: Int, type: ExpandType) {
            collapseByType(type, true)
        }
    }

    abstract fun createGrandparentViewHolder(parent: ViewGroup, viewType: Int): GPVH

    abstract fun createParentViewHolder(parent: ViewGroup, viewType: Int): PVH

    abstract fun createChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun createLegacyViewHolder(parent: ViewGroup, viewType: Int): LegacyViewHolder

    abstract fun bindGrandparentViewHolder(holder: GPVH, position: Int, item: GP?, positionType: WrapperPosition)

    abstract fun bindParentViewHolder(holder: PVH, position: Int, item: P?, positionType: WrapperPosition)

    abstract fun bindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: C?, positionType: WrapperPosition)

    abstract fun bindLegacyGrandparent(holder: LegacyViewHolder, position: Int, itemGP: GP?, isVisible: Boolean)

    abstract fun bindLegacyParent(holder: LegacyViewHolder, position: Int, itemP: P?, isVisible: Boolean)

    fun setItems(newItems: List<GP>) {
        // wrapItems must run before items.clear() because it reads the old list to carry expanded
        // state over to the new wrappers.
        val wrappedItems = wrapItems(newItems)
        items.clear()
        items.addAll(wrappedItems)
        expandAllGrandparents()
        WrapperPositionAssigner.assignItemPositions(items)
        notifyDataSetChanged()
    }

    /**
     * True when a row at any level is flagged expanded.
     */
    fun hasExpanded(): Boolean = items.filter { it.isExpanded }.firstOrNull() != null

    fun collapseAll() {
        collapseWrappers(items)
    }

    override fun getItemCount(): Int{
        return items.size
    }

    /**
     * Codes 100, 101 and 102 must match the branches in onCreateViewHolder; out-of-range positions
     * return 0, which is created as a child holder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position in 0 until items.size) {
            when (items[position].level) {
                ExpandType.GRANDPARENT -> 100
                ExpandType.PARENT -> 101
                ExpandType.CHILD -> 102
                else -> super.getItemViewType(position)
            }
        } else 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position in 0 until items.size) {
            val wrapper = items[position]

            when (wrapper.level) {
                ExpandType.GRANDPARENT -> {
                    if (isEnabled) {
                        (holder as? ExpandableViewHolder)?.let {
                            // The flag is copied from the wrapper before binding, so a recycled
                            // holder does not keep another row's expanded state.
                            it.isExpanded = wrapper.isExpanded
                            bindGrandparentViewHolder(it as GPVH, position, wrapper.grandParent, wrapper.position)
                        }
                    } else {
                        (holder as? LegacyViewHolder)?.let {
                            // Children only matter when at least one parent has non-empty children
                            val isVisible = wrapper.visibleChildren?.any { pItem -> !pItem.visibleChildren.isNullOrEmpty() } != true
                                    || wrapper.visibleChildren?.any { pItem -> pItem.child != null } == true

                            // isVisible is true when visibleChildren is null, when no parent has
                            // non-empty visibleChildren, or when some parent has a non-null child.
                            // For example, two parents that both have grandchildren and a null
                            // child give false.
                            bindLegacyGrandparent(it, position, wrapper.grandParent, isVisible)
                        }
                    }
                }
                ExpandType.PARENT -> {
                    if (isEnabled) {
                        (holder as? ExpandableViewHolder)?.let {
                            it.isExpanded = wrapper.isExpanded
                            bindParentViewHolder(it as PVH, position, wrapper.parent, wrapper.position)
                        }
                    } else {
                        (holder as? LegacyViewHolder)?.let {
                            bindLegacyParent(it, position, wrapper.parent, true)
                        }
                    }
                }
                ExpandType.CHILD -> {
                    // Children use the same binder in both modes and receive the holder uncast.
                    bindChildViewHolder(holder, position, wrapper.child, wrapper.position)
                }
                null -> {
                } /* no-op */
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> {
                if (isEnabled) {
                    createGrandparentViewHolder(parent, viewType).apply {
                        // The type set here is what the holder reports on click. It decides
                        // whether a collapse closes every expanded row (grandparent) or only the
                        // expanded parents (parent).
                        callback = expandCallback
                        type = ExpandType.GRANDPARENT
                    }
                } else {
                    createLegacyViewHolder(parent, viewType)
                }
            }
            101 -> {
                if (isEnabled) {
                    createParentViewHolder(parent, viewType).apply {
                        callback = expandCallback
                        type = ExpandType.PARENT
                    }
                } else {
                    createLegacyViewHolder(parent, viewType)
                }
            }
            102 -> createChildViewHolder(parent, viewType)
            else -> createChildViewHolder(parent, viewType)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    fun updateExpanded(position: Int, type: ExpandType, triggeredByItemClick: Boolean = false) {
        // Does nothing for out-of-range positions or for rows that are already expanded.
        if (position in 0 until items.size) {
            val parent = items[position]
            if (parent.isExpanded) {
                return
            }

            // Other rows are closed first: a grandparent level closes every expanded row, and a
            // parent level closes only the expanded parents.
            collapseWrappers(items, parent.level)

            parent.isExpanded = true
            // Looked up again because the collapse may have removed rows above the parent,
            // shifting its index.
            val insertPosition = items.indexOf(parent)

            parent.visibleChildren?.let { children ->
                items.addAll(insertPosition + 1, children)
                WrapperPositionAssigner.assignItemPositions(items)
                // Example: a parent at 3 with two children inserts rows 4 and 5, then refreshes 3
                // and 6, whose position types may have changed.
                notifyItemRangeInserted(insertPosition + 1, children.size)
                notifyItemChanged(insertPosition)
                notifyItemChanged(insertPosition + 1 + children.size)
            }

            // onStart fires only for grandparent clicks, pairing with onStop in collapseByType.
            if (triggeredByItemClick && type == ExpandType.GRANDPARENT) {
                listener?.onStart()
            }

            recyclerView?.smoothScrollToPosition(insertPosition)
        }
    }

    private fun wrapItems(newItems: List<GP>): MutableList<ExpandableWrapper<C, P, GP>> {
        val wrappers = newItems
                .map { ExpandableWrapper<C, P, GP>(it) }
                .toMutableList()

        // Legacy mode restores nothing here; expandAllGrandparents opens every grandparent
        // instead.
        if (!isEnabled) {
            return wrappers
        }

        // Keep previously expanded items expanded after the data is replaced
        items.forEach { wrapper ->
            if (wrapper.isExpanded && wrapper.visibleChildren != null) {
                // Old and new wrappers are matched by uniqueParameter. The match is flagged
                // expanded and its visibleChildren are inserted right after it.
                wrappers.firstOrNull { it.uniqueParameter == wrapper.uniqueParameter }?.let { first ->
                    first.isExpanded = true
                    val indexOf = wrappers.indexOf(first)
                    wrappers.addAll(indexOf + 1, first.visibleChildren!!)
                }
            }
        }

        return wrappers
    }

    private fun expandAllGrandparents() {
        if (isEnabled) {
            return
        }


        // Returns at once in expandable mode. Grandparents are collected before any insertion, so
        // the descendants added below are not visited as grandparents.
        val wrappers = items.filter { it.level == ExpandType.GRANDPARENT }
        wrappers.forEachIndexed { index, grandParent ->
            if (index !in 0..items.size) {
                return
            }

            grandParent.isExpanded = true
            // Looked up for each grandparent because earlier insertions shift its index.
            val gpIndex = items.indexOf(grandParent)

            grandParent.visibleChildren?.let { visibleChildren ->
                val insertIndex = gpIndex + 1
                items.addAll(insertIndex, visibleChildren)

                // Each parent is also flagged expanded and its non-empty visibleChildren are
                // inserted after it, so all three levels are shown.
                visibleChildren.forEach { child ->
                    child.isExpanded = true
                    child.visibleChildren?.let {
                        if (it.isNotEmptyCollection()) {
                            val childIndex = items.indexOf(child)
                            items.addAll(childIndex + 1, it)
                        }
                    }
                }

                WrapperPositionAssigner.assignItemPositions(items)
                notifyItemRangeInserted(insertIndex, visibleChildren.size)
                notifyItemChanged(gpIndex)
                notifyItemChanged(insertIndex + visibleChildren.size)
            }
        }
    }

    private fun collapseByType(type: ExpandType, triggeredByItemClick: Boolean = false) {
        collapseWrappers(items, type)
        if (triggeredByItemClick && type == ExpandType.GRANDPARENT) {
            listener?.onStop()
        }
    }

    /**
     * With GRANDPARENT, every expanded row of any level matches; with PARENT, only expanded
     * parents match; with CHILD, nothing matches. In legacy mode grandparents are skipped so they
     * stay open.
     */
    private fun collapseWrappers(wrappers: List<ExpandableWrapper<C, P, GP>>, type: ExpandType = ExpandType.GRANDPARENT) {
        val collapses = mutableListOf<ExpandableWrapper<C, P, GP>>()

        wrappers.filter {
            when (type) {
                ExpandType.GRANDPARENT -> it.isExpanded
                ExpandType.PARENT -> it.isExpanded && it.level == type
                ExpandType.CHILD -> false
            }
        }.forEach {
            if (!isEnabled && it.level == ExpandType.GRANDPARENT) {
                return@forEach
            }

            it.isExpanded = false
            // Runs before removal, while items still holds the positions of the on-screen holders.
            resetViewHolder(it)
            collapses.addAll(collectChildren(it))
        }

        // Returning here avoids a full rebind when nothing was open.
        if (collapses.isEmpty()) {
            return
        }

        items.removeAll(collapses)
        WrapperPositionAssigner.assignItemPositions(items)
        notifyDataSetChanged()
    }

    private fun resetViewHolder(item: ExpandableWrapper<C, P, GP>) {
        val position = items.indexOf(item)
        if (position < 0) {
            return
        }

        // Only a holder that is currently laid out is updated; the others take the flag from the
        // wrapper in onBindViewHolder.
        recyclerView?.findViewHolderForAdapterPosition(position)?.let {
            (it as? ExpandableViewHolder)?.apply {
                isExpanded = false
                onExpandChanged()
            }
        }
    }

    /**
     * Gathers two levels: the wrapper's visibleChildren plus the visibleChildren of those that are
     * parents. items.removeAll then drops whichever of them are present.
     */
    private fun collectChildren(item: ExpandableWrapper<C, P, GP>): List<ExpandableWrapper<C, P, GP>> {
        val result = mutableListOf<ExpandableWrapper<C, P, GP>>()
        item.visibleChildren?.let {
            result.addAll(it)

            val gcChildren = mutableListOf<ExpandableWrapper<C, P, GP>>()
            it.filter { it.level == ExpandType.PARENT }.forEach { parent ->
                parent.visibleChildren?.let {
                    gcChildren.addAll(it)
                }
            }

            result.addAll(gcChildren)
        }
        return result
    }
}
