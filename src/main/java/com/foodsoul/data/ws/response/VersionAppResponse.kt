package com.foodsoul.data.ws.response

/**
 * Missing flags default to false, meaning no update and nothing forced.
 */
class VersionAppResponse : BaseResponse<AppVersion>()

/**
 * Версия приложения: [update] - вышла новая версия, [force] - текущая больше не поддерживается
 */
class AppVersion(val update: Boolean = false, val force: Boolean = false)
