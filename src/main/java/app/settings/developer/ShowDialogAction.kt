/*
 * Adds an OK button with an empty click handler to a dialog config.
 */
package app.settings.developer

import app.dialog.DialogConfig
import app.dialog.addOkButton

internal object ShowDialogAction : (DialogConfig) -> Unit {

    override fun invoke(dialog: DialogConfig) {
        dialog.addOkButton {}
    }
}
