/*
 * How an order is received: picked up, or delivered by courier.
 */
package com.foodsoul.data.dto

enum class DeliveryMethod {
    PICKUP,
    COURIER
}
