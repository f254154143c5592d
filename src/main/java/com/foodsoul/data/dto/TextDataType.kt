package com.foodsoul.data.dto

/**
 * Тип значения поля формы
 */
enum class TextDataType {
    /**
     * TextData.type uses these values to pick the kind of field value.
     */
    STRING,
    INTEGER,
    PHONE,
    EMAIL,
    BOOLEAN
}
