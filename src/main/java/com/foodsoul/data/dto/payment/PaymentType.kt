/*
 * Payment channels: offline, online or Google Pay.
 */
package com.foodsoul.data.dto.payment

enum class PaymentType {
    OFFLINE,
    ONLINE,
    GOOGLE_PAY
}
