package app.ui

/**
 * Вид поля формы: ввод, флажок, выбор по нажатию, текст, выбор с созданием нового, выпадающий список
 */
enum class InputViewType {
    EDIT,
    CHECKBOX,
    CLICK,
    TEXT,
    CLICK_NEW,
    SPINNER
}
