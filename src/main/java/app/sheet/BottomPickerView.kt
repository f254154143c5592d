/*
 * Shows a list of items of any type in an inflated wheel picker with Done and Cancel buttons. Each
 * item is turned into a string for the wheel, through the caller's transform or else toString. The
 * original list is kept in the Done click closure, so Done returns the typed item at the wheel's
 * current position. showStrings and showWithoutDegrees both lead into showWithTransform.
 */
package app.sheet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import app.util.bindView
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.wheelPicker.WheelPicker
import ru.FoodSoul.KrasnodarNet.R

class BottomPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val bottomPickerPicker: WheelPicker by bindView(R.id.bottomPickerPicker)
    private val bottomPickerDone: BaseTextView by bindView(R.id.bottomPickerDone)
    private val bottomPickerCancel: BaseTextView by bindView(R.id.bottomPickerCancel)

    init {
        View.inflate(context, R.layout.custom_bottom_picker, this)
    }

    fun <T> showWithTransform(data: List<T>, currentItem: T?, transform: ((T) -> String)?, cancelListener: () -> Unit, selectListener: (T) -> Unit) {
        bottomPickerPicker.data = data.map {
            transform?.invoke(it) ?: it.toString()
        }
        currentItem?.run {
            // Only an index above 0 is applied, without animation; for -1 (item not in the list)
            // or 0, the wheel keeps its current position.
            data.indexOf(this).apply { if (this > 0) bottomPickerPicker.setSelectedItemPosition(this, false) }
        }
        bottomPickerDone.setOnClickListener { _ ->
            val position = bottomPickerPicker.currentItemPosition
            // If the wheel reports -1 or a position past the end of the list, Done does nothing.
            if (position >= 0 && data.size > position) {
                selectListener(data[position])
            }
        }
        bottomPickerCancel.setOnClickListener { _ -> cancelListener() }
    }


    fun showStrings(data: List<String>, currentItem: String?, cancelListener: () -> Unit, selectListener: (String) -> Unit) {
        showWithTransform(data, currentItem, null, cancelListener, selectListener)
    }

    fun <T> showWithoutDegrees(data: List<T>, currentItem: T?, transform: ((T) -> String)?, cancelListener: () -> Unit, selectListener: (T) -> Unit) {
        // Nothing in this view sets the flag back, so later showStrings or showWithTransform calls
        // keep it disabled.
        bottomPickerPicker.isDegreeEnabled = false
        showWithTransform(data, currentItem, transform, cancelListener, selectListener)
    }
}
