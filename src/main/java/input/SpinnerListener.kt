package input

/**
 * Выбор значения в выпадающем списке поля формы
 */
interface SpinnerListener {
    /**
     * position is the index of the chosen entry in the list.
     */
    fun onItemSelected(position: Int)
}
