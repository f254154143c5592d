/*
 * Pairs a fragment tag with its transaction type and joins both into one back stack name. The
 * parser splits such a name back into an entry.
 */
package app.navigation.base

/**
 * Запись стека навигатора; [toString] служит именем записи в стеке FragmentManager
 */
class BackStackEntry(val tag: String, val transactionType: TransactionType) {

    enum class TransactionType { ADD, REPLACE }

    override fun toString(): String = "$tag$SEPARATOR${transactionType.name}"

    object BackStackNameParser {
        fun parse(name: String): BackStackEntry {
            // lastIndexOf lets the tag contain the separator: "menu|x|ADD" gives tag "menu|x" and
            // type ADD. A name without a separator makes substring throw.
            val index = name.lastIndexOf(SEPARATOR)
            return BackStackEntry(
                name.substring(0, index),
                TransactionType.valueOf(name.substring(index + SEPARATOR.length))
            )
        }
    }

    private companion object {
        const val SEPARATOR = "|"
    }
}
