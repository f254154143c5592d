package app.cart

/** Идентификаторы специальных категорий меню. */
val recommendedId = 1437916763
/**
 * Must not collide with real category ids, because both share one SparseArray key space when foods
 * are grouped.
 */
val popularId = -393940263
val favoritesId = -1785238953
