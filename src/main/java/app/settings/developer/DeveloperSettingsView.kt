/*
 * Builds one clickable TextView per name in a vertical list and keeps a map from name to row, so
 * updateValue can find that row later. Rows start empty until updateValue fills them, and values
 * for names not passed to the latest setItems are ignored.
 */
package app.settings.developer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.textdata.TextDataModelName

/**
 * Список настроек разработчика: название настройки и её значение, нажатие выбирает новое значение
 */
class DeveloperSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val rows = mutableMapOf<TextDataModelName, TextView>()

    init {
        orientation = VERTICAL
    }

    fun setItems(names: List<TextDataModelName>, onClick: (TextDataModelName) -> Unit) {
        removeAllViews()
        rows.clear()
        // If a name appears twice, both rows are added, but the map keeps only the last one, so
        // only that row gets updates.
        names.forEach { name ->
            val row = TextView(context).apply { setOnClickListener { onClick(name) } }
            rows[name] = row
            addView(row)
        }
    }

    fun updateValue(name: TextDataModelName, value: String?) {
        // A null value shows as nothing after the hint and the colon.
        rows[name]?.text = getStringOrEmpty(name.hintResId) + ": " + value.orEmpty()
    }
}
