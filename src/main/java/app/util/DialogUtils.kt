/*
 * Builds the app's message dialogs from the dialog_message layout. The caller's init block fills a
 * DialogConfig, its items become accent-colored buttons, and the title and message views hide when
 * their text is null or empty. The showDialog and showMessageDialog overloads only resolve string
 * resources or a Fragment's context and pass everything on to createDialog. showSingleTimeDialog
 * keeps one set of message ids for the whole process and drops a request while the same message is
 * still open.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import app.dialog.DialogConfig
import app.dialog.addOkButton
import ru.FoodSoul.KrasnodarNet.R

/**
 * Диалоги приложения: заголовок, сообщение и кнопки из [DialogConfig]
 */
object DialogUtils {

    fun createDialog(
        context: Context,
        cancelable: Boolean = true,
        message: String?,
        title: String? = null,
        init: DialogConfig.() -> Unit
    ): Dialog {
        // The init block runs before anything is inflated, so gravity and the list of buttons are
        // fixed before any view exists.
        val config = DialogConfig().apply(init)
        val dialog = AppCompatDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
        view.findViewById<TextView>(R.id.dialogTitle).apply {
            text = title
            updateVisibility(!title.isNullOrEmpty())
        }
        view.findViewById<TextView>(R.id.dialogMessage).apply {
            text = message
            gravity = config.gravity
            updateVisibility(!message.isNullOrEmpty())
        }
        val buttons = view.findViewById<ViewGroup>(R.id.dialogButtons)
        config.items.forEach { item ->
            val button = LayoutInflater.from(context).inflate(R.layout.dialog_button, buttons, false) as TextView
            button.text = item.title
            button.tag = item.tag
            button.setTextColor(context.getAccentColor())
            button.setOnClickListener {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so while this one is already closing.
                if (item.dismissDialog) dialog.dismiss()
                item.listener()
            }
            buttons.addView(button)
        }
        dialog.setContentView(view)
        dialog.setCancelable(cancelable)
        return dialog
    }

    /**
     * Here init takes DialogConfig as a parameter, not as a receiver; Kotlin lets it pass where
     * the receiver lambda is expected.
     */
    fun showMessage(context: Context, @StringRes message: Int, cancelable: Boolean = true, init: (DialogConfig) -> Unit) =
        createDialog(context, cancelable, getStringOrEmpty(message), init = init).show()
}

fun Context?.showDialog(title: String?, message: String?, init: DialogConfig.() -> Unit) {
    // A null context, for example from a Fragment that is not attached, skips the dialog without
    // any error.
    this ?: return
    DialogUtils.createDialog(this, message = message, title = title, init = init).show()
}

fun Context?.showDialog(message: String?, init: DialogConfig.() -> Unit) = showDialog(null, message, init)

fun Context?.showDialog(@StringRes message: Int, init: DialogConfig.() -> Unit) = showDialog(getStringOrEmpty(message), init)

fun Fragment.showDialog(title: String?, message: String?, init: DialogConfig.() -> Unit) = context.showDialog(title, message, init)

fun Fragment.showDialog(message: String?, init: DialogConfig.() -> Unit) = context.showDialog(message, init)

fun Fragment.showDialog(@StringRes message: Int, init: DialogConfig.() -> Unit) = context.showDialog(message, init)

/**
 * requireContext throws IllegalStateException when the fragment is not attached, unlike the
 * Fragment extensions above, which do nothing.
 */
fun showDialog(fragment: Fragment, message: String, cancelable: Boolean, init: DialogConfig.() -> Unit) =
    DialogUtils.createDialog(fragment.requireContext(), cancelable, message, init = init).show()

fun Context?.showMessageDialog(message: String?, callback: () -> Unit) = showDialog(message) { addOkButton(listener = callback) }

fun Context?.showMessageDialog(@StringRes message: Int, callback: () -> Unit) = showMessageDialog(getStringOrEmpty(message), callback)

fun Fragment.showMessageDialog(message: String?, callback: () -> Unit) = context.showMessageDialog(message, callback)

fun Fragment.showMessageDialog(@StringRes message: Int, callback: () -> Unit) = context.showMessageDialog(message, callback)

/** Заказ сейчас невозможен: заведение закрыто и предзаказ не принимается */
fun Context?.showOrderUnavailableDialog() = showDialog(R.string.error_shop_closed) { addOkButton {} }

/**
 * An id leaves this set only through the dismiss listener, so a dialog that is never dismissed
 * keeps its message blocked.
 */
private val shownSingleTimeDialogs = mutableSetOf<Int>()

/** Показывает диалог, если такой же ещё не открыт */
fun Context.showSingleTimeDialog(@StringRes message: Int, init: DialogConfig.() -> Unit) {
    // add returns false when the id is already present, which is the duplicate case.
    if (!shownSingleTimeDialogs.add(message)) return
    DialogUtils.createDialog(this, message = getStringOrEmpty(message), init = init).apply {
        setOnDismissListener { shownSingleTimeDialogs.remove(message) }
    }.show()
}

/**
 * OK runs the callback, and the builder's default behavior on a button click also closes the
 * dialog.
 */
fun Context.createAlertDialog(view: View, callback: () -> Unit): AlertDialog =
    AlertDialog.Builder(this)
        .setView(view)
        .setPositiveButton(getStringOrEmpty(android.R.string.ok)) { _, _ -> callback() }
        .create()
