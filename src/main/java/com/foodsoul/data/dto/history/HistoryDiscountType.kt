/*
 * Discount kind in order history: a fixed amount or a percentage.
 */
package com.foodsoul.data.dto.history

enum class HistoryDiscountType {
    FIXED,
    PERCENT
}
