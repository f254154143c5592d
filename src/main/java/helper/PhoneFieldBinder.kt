/*
 * Wires a phone row of a TitleListView to the selected phone format. bindFormatChange finds the
 * row, then builds and immediately runs an applyFormat action. That action reads the format id,
 * shows the format code after the title, and re-enters the current number with or without a mask.
 * The same action is returned so the caller can run it again after the format changes.
 * bindFormatClick hooks the row's icon to the format picker. maskWatcher is kept between runs so
 * that the old watcher is removed before a new one is added.
 */
package helper

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.form.FormField
import app.prefs.LocationPrefs
import app.profile.PhoneFormField
import app.sheet.TextFieldValue
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import phonemask.PhoneMaskWatcher
import ru.FoodSoul.KrasnodarNet.R

/**
 * Поле телефона формы: код и маска выбранного формата, выбор формата нажатием на значок поля
 */
class PhoneFieldBinder {

    private var maskWatcher: PhoneMaskWatcher? = null

    /** @return действие, которое применяет формат заново после его смены */
    @Suppress("UNUSED_PARAMETER")
    fun bindFormatChange(
        field: PhoneFormField,
        titleListView: TitleListView,
        onPickFormat: () -> Unit,
        container: ViewGroup,
        inputViews: LinkedHashMap<FormField, TextFieldValue>,
        formatIdProvider: () -> String?
    ): (() -> Unit)? {
        // Returns null when the field has no row in the list.
        val row = titleListView.views[field]?.view ?: return null
        val phoneField = row.findViewById<EditText>(R.id.titleListEdit)
        // The number is read from inputViews before the field is cleared and the focus listener
        // dropped. A mask is used only when LocationPrefs enables masks. For example, code "+7"
        // with mask "### ##" gives the watcher template "+7___ __".
        val applyFormat = {
            val formatId = formatIdProvider()
            field.setPhoneFormatId(formatId)
            val format = LocationPrefs.findPhoneFormat(formatId)
            row.findViewById<TextView>(R.id.titleListTitle).text = "${field.title} ${format?.code.orEmpty()}".trim()
            val number = inputViews[field]?.textValue
            maskWatcher?.let { phoneField.removeTextChangedListener(it) }
            phoneField.onFocusChangeListener = null
            phoneField.setText("")
            val mask = format?.mask?.takeIf { LocationPrefs.isPhoneMaskEnabled() }
            val watcher = mask?.let { PhoneMaskWatcher(format?.code.orEmpty() + it.replace('#', '_'), phoneField) }
            maskWatcher = watcher
            if (watcher == null) {
                // Without a mask, the saved number goes back in as plain text.
                phoneField.setText(number)
            } else {
                phoneField.addTextChangedListener(watcher)
                // With a mask, the watcher is attached first and then given the number to format.
                watcher.setPhone(number)
            }
        }
        applyFormat()
        return applyFormat
    }

    fun bindFormatClick(field: PhoneFormField, titleListView: TitleListView, onPickFormat: () -> Unit) {
        titleListView.views[field]?.view?.findViewById<View>(R.id.titleListIcon)?.setOnClickListener { onPickFormat() }
    }
}
