package com.foodsoul.data.dto

/**
 * Открыт ли сейчас экран, которому адресован пуш
 */
enum class AppFragmentStatus {
    /**
     * Tells whether the screen a push is addressed to is currently open.
     */
    OPEN,
    NOT_OPEN
}
