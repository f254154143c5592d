/*
 * A toolbar item showing an icon and the name of the city stored in LocationPrefs. The name is
 * read only once, when the view is created, so a later change of city needs a new instance.
 * Recolouring tints the icon and the text alike.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.prefs.LocationPrefs
import app.util.bindView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.FoodSoul.KrasnodarNet.R

class CityToolbarItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ToolbarItem(context, attrs, defStyleAttr) {

    private val cityIcon by bindView<ImageView>(R.id.toolbarCityIcon)
    private val cityText by bindView<BaseTextView>(R.id.toolbarCityText)

    init {
        inflate(context, R.layout.toolbar_item_city, this)

        val city = LocationPrefs.getSelectedCity()
        // With no saved city, the label is set to an empty string instead of showing null.
        cityText.text = city?.name.orEmpty()
    }

    override fun setColor(color: Int) {
        cityIcon.setColorFilter(color)
        cityText.setTextColor(color)
    }
}
