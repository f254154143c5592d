/*
 * A toolbar item built from the toolbar_item_back layout, showing a back icon next to a text
 * label. Its colour override applies one colour to both parts: as a colour filter on the icon and
 * as the label's text colour.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.util.bindView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.FoodSoul.KrasnodarNet.R

class BackToolbarItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ToolbarItem(context, attrs, defStyleAttr) {

    private val backIcon by bindView<ImageView>(R.id.toolbarBackIcon)
    private val backText by bindView<BaseTextView>(R.id.toolbarBackText)

    init {
        inflate(context, R.layout.toolbar_item_back, this)
    }

    override fun setColor(color: Int) {
        backIcon.setColorFilter(color)
        backText.setTextColor(color)
    }
}
