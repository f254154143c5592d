package app.settings.developer

import app.dialog.DialogConfig
import app.dialog.setAction

internal object ShowDialogAction : (DialogConfig) -> Unit {

    override fun invoke(dialog: DialogConfig) {
        dialog.setAction {}
    }
}
