package app.diff

/**
 * Элемент списка для сравнения DiffUtil: [diffId] - тот же элемент, [hash] - то же содержимое
 */
interface DiffItem {
    val diffId: Int
    val hash: Int
}
