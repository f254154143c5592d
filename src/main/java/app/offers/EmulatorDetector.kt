package app.offers

import android.os.Build
import app.config.DeviceInfo
import java.util.Locale

/**
 * Определяет запуск приложения в эмуляторе.
 */
object EmulatorDetector {

    /**
     * Compared to DeviceInfo.androidId() by exact, case-sensitive equality; a match alone makes
     * isEmulator() return true.
     */
    private const val ANDROID_ID: String = "9774d56d682e549c"

    /**
     * @return `true`, если android_id совпадает с «9774d56d682e549c», производитель содержит «Genymotion»
     * или модель содержит «emulator».
     */
    fun isEmulator(): Boolean = ANDROID_ID == DeviceInfo.androidId() ||
        Build.MANUFACTURER?.contains("Genymotion") == true ||
        Build.MODEL?.lowercase(Locale.US)?.contains("emulator") == true
}
