package app.sheet

/**
 * Поле ввода формы: его значение, текст и флажок
 */
interface TextFieldValue {

    val textValue: String

    /**
     * Accepts null text.
     */
    fun setText(text: String?)

    fun setCheckbox(checked: Boolean)
}
