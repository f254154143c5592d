/*
 * Wraps one item of a three-level expandable list (grandparent, parent or child) so that all
 * levels share one type. Each constructor fixes the level. The parent and grandparent constructors
 * also wrap their nested items right away, so the whole subtree is wrapped when the wrapper is
 * built. visibleChildren returns the wrappers shown under an expanded item, and the order for a
 * grandparent depends on the horizontal-categories setting.
 */
package expandable.wrapper

import app.prefs.SettingsPrefs
import expandable.type.ExpandType
import expandable.type.WrapperPosition

/**
 * Обертка для дочерних, родительских и грандродительских элементов расширяемого списка.
 */
class ExpandableWrapper<C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C>> {
    var child: C? = null
        private set

    var isCustom: Boolean = false
        private set

    var level: ExpandType
        private set
    var position: WrapperPosition
    var grandParent: GP? = null
        private set
    var parent: P? = null
        private set
    var isExpanded = false
    /**
     * Only the grandparent constructor fills this. It stays null at the other levels, or when
     * getParentList returns null.
     */
    private var parentWrappers: List<ExpandableWrapper<C, P, GP>>? = null
    private var childWrappers: List<ExpandableWrapper<C, P, GP>>? = null

    constructor(child: C) {
        position = WrapperPosition.INSIDE
        this.child = child
        level = ExpandType.CHILD
        isExpanded = false
    }

    constructor(parent: P) {
        position = WrapperPosition.INSIDE
        this.parent = parent
        level = ExpandType.PARENT
        isCustom = parent.isCustom()
        isExpanded = false
        parent.getChildList()?.let {
            childWrappers = it.map { ExpandableWrapper(it) }
        }
    }

    /**
     * A grandparent can hold both parents and direct children, so both lists are wrapped here.
     */
    constructor(grandParent: GP) {
        position = WrapperPosition.INSIDE
        this.grandParent = grandParent
        level = ExpandType.GRANDPARENT
        isCustom = grandParent.isCustom()
        grandParent.getParentList()?.let {
            parentWrappers = it.map { ExpandableWrapper(it) }
        }
        grandParent.getChildList()?.let {
            childWrappers = it.map { ExpandableWrapper(it) }
        }
    }

    val uniqueParameter: Int
        get() {
            // Все параметры могут быть null, но по логике только один не будет null
            grandParent?.let { return it.getUniqueParameter() }
            // Each constructor sets exactly one of the three items, so the fallback return of 0 is
            // not reached by wrappers built here.
            parent?.let { return it.getUniqueParameter() }
            child?.let { return it.uniqueParameter }
            return 0
        }

    val visibleChildren: List<ExpandableWrapper<C, P, GP>>?
        get() = when (level) {
            ExpandType.GRANDPARENT -> {
                val list = mutableListOf<ExpandableWrapper<C, P, GP>>()

                // For example, a grandparent with parents [P1] and children [C1, C2] gives [C1,
                // C2, P1] with horizontal categories and [P1, C1, C2] without.
                if (SettingsPrefs.isHorizontalCategories) {
                    childWrappers?.let { list.addAll(it) }
                    parentWrappers?.let { list.addAll(it) }
                } else {
                    parentWrappers?.let { list.addAll(it) }
                    childWrappers?.let { list.addAll(it) }
                }

                list
            }
            // Returns a copy, so callers may change the list without touching childWrappers. It is
            // null when the parent has no child list.
            ExpandType.PARENT -> childWrappers?.toMutableList()
            else -> null
        }

    /**
     * Equality also compares the nested wrapper lists, which recurse through the subtree.
     * isExpanded and isCustom are left out, so toggling expansion keeps equality and the hash
     * unchanged.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ExpandableWrapper<*, *, *>

        if (grandParent != other.grandParent) return false
        if (parent != other.parent) return false
        if (child != other.child) return false
        if (level != other.level) return false
        if (position != other.position) return false
        if (parentWrappers != other.parentWrappers) return false
        if (childWrappers != other.childWrappers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = grandParent?.hashCode() ?: 0
        result = 31 * result + (parent?.hashCode() ?: 0)
        result = 31 * result + (child?.hashCode() ?: 0)
        result = 31 * result + level.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + (parentWrappers?.hashCode() ?: 0)
        result = 31 * result + (childWrappers?.hashCode() ?: 0)
        return result
    }
}
