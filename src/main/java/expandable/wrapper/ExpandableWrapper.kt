package expandable.wrapper

import app.prefs.SettingsPrefs
import expansion.ExpandType
import expansion.WrapperPosition

/**
 * Обертка для дочерних, родительских и грандродительских элементов расширяемого списка.
 */
class ExpandableWrapper<C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C>> {
    fun getChild(): C? = child

    fun isCustom(): Boolean = custom

    private var child: C? = null
    private var level: ExpandType
    private var position: WrapperPosition
    private var grandParent: GP? = null
    private var parent: P? = null
    private var expanded = false
    private var custom = false
    private var parentWrappers: List<ExpandableWrapper<C, P, GP>>? = null
    private var childWrappers: List<ExpandableWrapper<C, P, GP>>? = null

    constructor(child: C) {
        position = WrapperPosition.INSIDE
        this.child = child
        level = ExpandType.CHILD
        expanded = false
    }

    constructor(parent: P) {
        position = WrapperPosition.INSIDE
        this.parent = parent
        level = ExpandType.PARENT
        custom = parent.isCustom()
        expanded = false
        parent.getChildList()?.let {
            childWrappers = it.map { ExpandableWrapper(it) }
        }
    }

    constructor(grandParent: GP) {
        position = WrapperPosition.INSIDE
        this.grandParent = grandParent
        level = ExpandType.GRANDPARENT
        custom = grandParent.isCustom()
        grandParent.getParentList()?.let {
            parentWrappers = it.map { ExpandableWrapper(it) }
        }
        grandParent.getChildList()?.let {
            childWrappers = it.map { ExpandableWrapper(it) }
        }
    }

    fun getLevel(): ExpandType {
        return level
    }

    fun getPosition(): WrapperPosition {
        return position
    }

    fun setPosition(position: WrapperPosition) {
        this.position = position
    }

    fun isExpanded(): Boolean {
        return expanded
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    fun getGrandParent(): GP? {
        return grandParent
    }

    fun getParent(): P? {
        return parent
    }

    fun getUniqueParameter(): Int {
        // Все параметры могут быть null, но по логике только один не будет null
        grandParent?.let { return it.getUniqueParameter() }
        parent?.let { return it.getUniqueParameter() }
        child?.let { return it.getUniqueParameter() }
        return 0
    }

    fun getVisibleChildren(): List<ExpandableWrapper<C, P, GP>>? {
        return when (level) {
            ExpandType.GRANDPARENT -> {
                val list = mutableListOf<ExpandableWrapper<C, P, GP>>()

                if (SettingsPrefs.isHorizontalCategories()) {
                    childWrappers?.let { list.addAll(it) }
                    parentWrappers?.let { list.addAll(it) }
                } else {
                    parentWrappers?.let { list.addAll(it) }
                    childWrappers?.let { list.addAll(it) }
                }

                list
            }
            ExpandType.PARENT -> childWrappers?.toMutableList()
            else -> null
        }
    }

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
