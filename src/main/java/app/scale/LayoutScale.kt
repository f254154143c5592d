package app.scale

import app.config.FeatureFlags

object LayoutScale {

    val factor: Double = if (FeatureFlags.isCompactMode()) {
        2.4
    } else {
        2.8
    }
}
