/*
 * A compound view that inflates its icon-and-title layout into itself at construction. Callers
 * then fill the two children by resource id.
 */
package leftmenu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.util.bindView
import ru.FoodSoul.KrasnodarNet.R

class SocialNetworkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val imageView: ImageView by bindView(R.id.social_network_img)
    private val titleView: TextView by bindView(R.id.social_network_title)

    init {
        View.inflate(context, R.layout.custom_social_network_item, this)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun setIconResource(@DrawableRes drawableRes: Int) {
        val drawable = resources.getDrawable(drawableRes, null)
        imageView.setImageDrawable(drawable)
    }

    fun setTitle(@StringRes titleRes: Int) {
        titleView.setText(titleRes)
    }
}
