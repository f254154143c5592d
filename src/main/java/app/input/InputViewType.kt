package app.input

/**
 * Вид поля формы: текст, поле ввода, флажок, поле-кнопка (выбор из списка или новое значение) и выпадающий список
 */
enum class InputViewType { TEXT, EDIT, CHECKBOX, CLICK, CLICK_NEW, SPINNER }
