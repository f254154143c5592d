package com.foodsoul.data.dto

import java.io.Serializable

/**
 * Изображение с сервера (в ответе приходит строкой со ссылкой)
 */
class Image(val url: String? = null) : Serializable
