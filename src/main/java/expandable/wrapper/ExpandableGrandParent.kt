/*
 * Top level of the hierarchy, holding parent items and direct child items.
 */
package expandable.wrapper

/**
 * Грандродительский элемент расширяемой иерархии.
 */
interface ExpandableGrandParent<P, C : ExpandableChild> {
    fun getUniqueParameter(): Int
    fun getParentList(): List<P>?
    fun getChildList(): List<C>?
    fun isCustom(): Boolean
}
