package minetia

import expandable.position.WrapperPosition
import expandable.wrapper.ExpandableChild
import expandable.wrapper.ExpandableGrandParent
import expandable.wrapper.ExpandableParent
import expandable.wrapper.ExpandableWrapper

object OfferPositionAssigner {

    fun <C, P, GP> assignItemPositions(items: List<ExpandableWrapper<C, P, GP>>)
            where C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C> {
        for (i in items.indices) {
            val item = items[i]
            val prevItem = if (i >= 1) items[i - 1] else null
            val nextItem = if (i < items.size - 1) items[i + 1] else null
            if (prevItem == null || prevItem.getLevel() != item.getLevel() || prevItem.isCustom != item.isCustom) {
                item.setPosition(WrapperPosition.FIRST)
            }
            if ((nextItem == null || nextItem.getLevel() != item.getLevel() || nextItem.isCustom != item.isCustom)) {
                if (item.getPosition() == WrapperPosition.FIRST) {
                    item.setPosition(WrapperPosition.ALONE)
                }
            }

            if (prevItem != null && nextItem != null
                    && prevItem.getLevel() == item.getLevel() && nextItem.getLevel() == item.getLevel()
                    && (nextItem.isCustom == item.isCustom && prevItem.isCustom == item.isCustom)) {
                item.setPosition(WrapperPosition.INSIDE)
            }

            if (prevItem != null && prevItem.getLevel() == item.getLevel() && prevItem.isCustom == item.isCustom
                    && (nextItem == null || nextItem.getLevel() != item.getLevel() || item.isCustom != nextItem.isCustom)) {
                item.setPosition(WrapperPosition.LAST)
            }
        }
    }
}
