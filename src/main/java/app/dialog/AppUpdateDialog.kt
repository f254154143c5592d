/*
 * Shows an update prompt whose refresh button opens the app's Play Store listing. When isForce is
 * true, the dialog can't be cancelled, the refresh button doesn't dismiss it, and no hide button
 * is added.
 */
package app.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import app.util.DialogUtils
import app.util.getStringOrEmpty
import com.crashlytics.CrashlyticsManager
import ru.FoodSoul.KrasnodarNet.R

class AppUpdateDialog(context: Context, message: String, private val isForce: Boolean) {
    /**
     * Resolves the resource to text through getStringOrEmpty, then delegates to the primary
     * constructor.
     */
    constructor(context: Context, @StringRes messageResId: Int, isForce: Boolean)
            : this(context, message = getStringOrEmpty(messageResId), isForce = isForce)

    private val dialog: Dialog

    init {
        dialog = DialogUtils.createDialog(context, cancelable = !isForce, message = message) {
            addButton(getStringOrEmpty(R.string.general_refresh), dismissDialog = !isForce) {
                // The store URL is built from packageName, so the page is opened only when that
                // name is non-empty.
                if (!context.packageName.isNullOrEmpty()) {
                    openStorePage(context)
                }
            }
            // The hide button is offered only for optional updates, and its listener is empty.
            if (!isForce) addButton(getStringOrEmpty(R.string.general_hide)) { }
        }
    }

    private fun openStorePage(context: Context) {
        try {
            val url = "https://play.google.com/store/apps/details?id=" + context.packageName
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            context.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    fun show() {
        dialog.show()
    }
}
