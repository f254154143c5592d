package expandable.type

/**
 * Положение элемента среди соседей того же уровня: первый, внутри, единственный, последний
 */
enum class WrapperPosition { FIRST, INSIDE, ALONE, LAST }
