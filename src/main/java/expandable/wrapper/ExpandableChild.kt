package expandable.wrapper

/**
 * Дочерний элемент расширяемой иерархии.
 */
interface ExpandableChild {
    /**
     * ExpandableWrapper.uniqueParameter returns this when the wrapper holds a child.
     */
    val uniqueParameter: Int
}
