package com.foodsoul.data.dto

/**
 * Группа полей оформления заказа
 */
enum class PersonalFields {
    /**
     * TextData.group uses these values to place each form field in its section.
     */
    SENDER,
    RECIPIENT,
    ADDRESS,
    ORDER
}
