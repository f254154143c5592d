/*
 * These helpers append button models to a DialogConfig in call order. Each model stores a title,
 * an optional tag, a click listener and whether a click dismisses the dialog, which defaults to
 * true.
 */
package app.dialog

import androidx.annotation.StringRes
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.DialogModel

/**
 * The OK and Cancel titles come from the platform's android.R strings and carry no tag.
 */
fun DialogConfig.addOkButton(dismissDialog: Boolean = true, listener: () -> Unit) {
    items.add(DialogModel(getStringOrEmpty(android.R.string.ok), null, listener, dismissDialog))
}

fun DialogConfig.addCancelButton(dismissDialog: Boolean = true, listener: () -> Unit) {
    items.add(DialogModel(getStringOrEmpty(android.R.string.cancel), null, listener, dismissDialog))
}

fun DialogConfig.addButtonWithRes(@StringRes titleRes: Int, tag: String? = null, dismissDialog: Boolean = true, listener: () -> Unit) {
    items.add(DialogModel(getStringOrEmpty(titleRes), tag, listener, dismissDialog))
}

fun DialogConfig.addButton(title: String, tag: String? = null, dismissDialog: Boolean = true, listener: () -> Unit) {
    items.add(DialogModel(title, tag, listener, dismissDialog))
}
