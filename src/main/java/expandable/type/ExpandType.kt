package expandable.type

/**
 * Уровень элемента расширяемого списка
 */
enum class ExpandType { GRANDPARENT, PARENT, CHILD }
