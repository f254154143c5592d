/*
 * Labels each wrapper in a flat list with its place in a run of neighbours that share the same
 * level and isCustom flag. It walks the list once and compares each item only with the items
 * directly before and after it.
 */
package expandable

import expandable.type.WrapperPosition
import expandable.wrapper.ExpandableChild
import expandable.wrapper.ExpandableGrandParent
import expandable.wrapper.ExpandableParent
import expandable.wrapper.ExpandableWrapper

object WrapperPositionAssigner {

    fun <C, P, GP> assignItemPositions(items: List<ExpandableWrapper<C, P, GP>>)
            where C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C> {
        for (i in items.indices) {
            val item = items[i]
            val prevItem = if (i >= 1) items[i - 1] else null
            val nextItem = if (i < items.size - 1) items[i + 1] else null
            if (prevItem == null || prevItem.level != item.level || prevItem.isCustom != item.isCustom) {
                item.position = WrapperPosition.FIRST
            }
            // An item that both opens and closes a run becomes ALONE. The FIRST check depends on
            // the step above having just set FIRST.
            if ((nextItem == null || nextItem.level != item.level || nextItem.isCustom != item.isCustom)) {
                if (item.position == WrapperPosition.FIRST) {
                    item.position = WrapperPosition.ALONE
                }
            }

            if (prevItem != null && nextItem != null
                    && prevItem.level == item.level && nextItem.level == item.level
                    && (nextItem.isCustom == item.isCustom && prevItem.isCustom == item.isCustom)) {
                item.position = WrapperPosition.INSIDE
            }

            // The last item of a run ends as LAST, which overrides INSIDE. A single-item run keeps
            // ALONE because its previous neighbour differs. For example, levels 1, 1, 1 give
            // FIRST, INSIDE, LAST.
            if (prevItem != null && prevItem.level == item.level && prevItem.isCustom == item.isCustom
                    && (nextItem == null || nextItem.level != item.level || item.isCustom != nextItem.isCustom)) {
                item.position = WrapperPosition.LAST
            }
        }
    }
}
