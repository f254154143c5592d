/*
 * A toolbar item that inflates toolbar_item_burger and holds a single icon. Recolouring applies
 * the given colour only as a filter on that icon.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.util.bindView
import ru.FoodSoul.KrasnodarNet.R

class BurgerToolbarItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ToolbarItem(context, attrs, defStyleAttr) {

    private val burgerIcon by bindView<ImageView>(R.id.toolbarBurgerIcon)

    init {
        inflate(context, R.layout.toolbar_item_burger, this)
    }

    override fun setColor(color: Int) {
        burgerIcon.setColorFilter(color)
    }
}
