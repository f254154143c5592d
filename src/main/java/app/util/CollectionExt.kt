/*
 * Small collection helpers: null-aware emptiness checks, adding only absent items, and removing
 * map entries by key prefix.
 */
package app.util

fun <T> MutableCollection<T>.addAllMissing(items: List<T>, checkContains: Boolean) {
    when (checkContains) {
        true -> {
            if (!containsAll(items)) {
                // The check is made against the receiver only, so duplicates inside `items` are
                // all added. For example, [a, a] added to an empty list gives two entries.
                addAll(items.filterNot { contains(it) })
            }
        }
        false -> addAll(items)
    }
}

fun Collection<*>?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty()
}

fun Collection<*>?.isNotEmptyCollection(): Boolean {
    return !isNullOrEmpty()
}

inline fun <V> MutableMap<String, V>.removeKeysWithPrefix(keyStart: String) {
    // The matching keys are copied into a list first, so the removals do not change the key set
    // while it is being iterated.
    val keys = keys.filter { it.startsWith(keyStart) }
    keys.forEach { remove(it) }
}
