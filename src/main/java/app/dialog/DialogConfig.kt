/*
 * Holds the button models, the gravity (centred by default) and the width mode a dialog is built
 * from. Width can only be changed inside the class.
 */
package app.dialog

import android.view.Gravity
import androidx.annotation.GravityInt
import com.foodsoul.data.dto.DialogModel

class DialogConfig {
    enum class WidthMode {
        WIDTH_SMALL,
        WIDTH_BIG
    }

    val items: MutableList<DialogModel> = mutableListOf()
    @GravityInt var gravity: Int = Gravity.CENTER

    var width: WidthMode = WidthMode.WIDTH_SMALL
        private set
}
