/*
 * Fixes the scale factor once, on first access: 2.4 when compact, otherwise 2.8.
 */
package app.scale

import app.config.DeviceInfo

object LayoutScale {

    val factor: Double = if (DeviceInfo.isCompactMode()) {
        2.4
    } else {
        2.8
    }
}
