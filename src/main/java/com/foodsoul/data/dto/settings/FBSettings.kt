package com.foodsoul.data.dto.settings

/**
 * Настройки Facebook SDK
 */
class FBSettings(val appId: String? = null)
