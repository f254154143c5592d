/*
 * Asks for a colour as text in an AlertDialog whose EditText is pre-filled from toHexColorString.
 * It reports back to a ColorPickerCallback tagged with the caller's dialogId.
 */
package app.colorpicker

import android.content.Context
import android.graphics.Color
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.util.toHexColorString

/**
 * Диалог выбора цвета: цвет вводится в виде #RRGGBB
 */
object ColorPickerDialog {

    fun show(context: Context, dialogId: Int, color: Int, callback: ColorPickerCallback) {
        val input = EditText(context).apply { setText(color.toHexColorString()) }
        AlertDialog.Builder(context)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val selected = try {
                    // Color.parseColor throws IllegalArgumentException on unparseable text. That
                    // becomes null, so OK then sends no onColorSelected. onDismissed still fires
                    // on every close, including after OK.
                    Color.parseColor(input.text.toString().trim())
                } catch (e: IllegalArgumentException) {
                    null
                }
                selected?.let { callback.onColorSelected(dialogId, it) }
            }
            .setOnDismissListener { callback.onDismissed(dialogId) }
            .show()
    }
}
