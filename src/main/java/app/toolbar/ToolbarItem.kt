package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Элемент навигации тулбара (назад, меню, город); цвет задаёт тулбар
 */
abstract class ToolbarItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    abstract fun setColor(color: Int)
}
