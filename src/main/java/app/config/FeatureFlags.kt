package app.config

import com.foodsoul.domain.App
import ru.FoodSoul.KrasnodarNet.R

/**
 * Возможности приложения, зависящие от устройства
 */
object FeatureFlags {

    /** Раскладка для планшетов: несколько колонок в списках */
    fun isTabletEnabled(): Boolean = App.context.resources.getBoolean(R.bool.tablet_enabled)

    /** Узкий экран: диалоги и карты занимают бо́льшую долю высоты */
    fun isCompactMode(): Boolean = App.context.resources.getBoolean(R.bool.compact_mode)
}
