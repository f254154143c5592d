/*
 * Gives a dialog a single OK button whose action does nothing.
 */
package app.offers

import app.dialog.DialogConfig
import app.dialog.addOkButton

internal object DialogConfigurer : (DialogConfig) -> Unit {
    override fun invoke(config: DialogConfig) {
        config.addOkButton { }
    }
}
