/*
 * Shows a privacy policy prompt with two buttons. One opens the documents URL from LocationPrefs,
 * and the other records acceptance through PolicyPrefs.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import app.prefs.LocationPrefs
import app.prefs.PolicyPrefs
import app.util.DialogUtils
import app.util.getStringOrEmpty
import app.util.openUrl
import ru.FoodSoul.KrasnodarNet.R

class PolicyDialog(context: Context, message: String, cancelable: Boolean) {
    private val dialog: Dialog
    /**
     * show sets visible to true and either button handler sets it to false. dismiss leaves it
     * unchanged, and nothing in this class reads it.
     */
    private var visible: Boolean = false

    init {
        dialog = DialogUtils.createDialog(context, message = message, cancelable = cancelable) {
            addButton(getStringOrEmpty(R.string.politic_privacy_read)) {
                context.openUrl(LocationPrefs.getDocumentsUrl(), true)
                visible = false
            }

            addButton(getStringOrEmpty(R.string.politic_privacy_agree)) {
                PolicyPrefs.acceptPolicy()
                visible = false
            }
        }
    }

    fun dismiss() {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    fun show() {
        dialog.show()
        visible = true
    }
}
