package app.colorpicker

/**
 * Получатель цвета из диалога выбора цвета
 */
interface ColorPickerCallback {

    fun onColorSelected(dialogId: Int, color: Int)

    /**
     * Called on every close, including after a color has been chosen.
     */
    fun onDismissed(dialogId: Int)
}
