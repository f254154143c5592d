package com.foodsoul.data.ws.response

/**
 * Переводы строк: имя строкового ресурса - текст
 */
class TranslateResponse : BaseResponse<Map<String, String>>()
