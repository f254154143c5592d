package com.foodsoul.data.dto.settings

/**
 * Ключи сервисов аналитики
 */
class AnalyticsSettings(val facebook: FBSettings? = null)
