/*
 * Middle level of the hierarchy, which lists only child items.
 */
package expandable.wrapper

/**
 * Родительский элемент расширяемой иерархии.
 */
interface ExpandableParent<C : ExpandableChild> {
    fun getUniqueParameter(): Int
    fun getChildList(): List<C>?
    fun isCustom(): Boolean
}
