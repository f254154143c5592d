package com.foodsoul.data.dto

/**
 * Экран, на который вернуться после выбора адреса
 */
enum class ReturnMenuTypeItem {
    /**
     * Where to return after an address is chosen.
     */
    ADDRESS_LIST,
    ORDER_DETAILS
}
