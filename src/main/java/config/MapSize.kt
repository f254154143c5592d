package config

import android.content.Context
import app.util.getScreenHeightPx
import app.util.getScreenWidthPx

/**
 * Размеры карты на экране
 */
object MapSize {

    /** Высота экрана; карта занимает её часть (делится на LayoutScale.factor) */
    fun getMapHeight(context: Context): Int = context.getScreenHeightPx()

    /** Ширина области, в которую камера вписывает все точки самовывоза */
    fun getMapPadding(context: Context): Int = context.getScreenWidthPx()
}
