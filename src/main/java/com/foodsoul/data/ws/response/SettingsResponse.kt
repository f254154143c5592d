/*
 * Response carrying a nullable Settings holder that groups theme, analytics and options settings,
 * each nullable and null by default.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.settings.AnalyticsSettings
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.dto.settings.ThemeSettings

class SettingsResponse(val settings: Settings? = null) : BaseResponse<Any>()

class Settings(
    val theme: ThemeSettings? = null,
    val analyticsSettings: AnalyticsSettings? = null,
    val options: OptionsSettings? = null
)
