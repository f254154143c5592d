/*
 * Cart of a historical order; the item list defaults to empty.
 */
package com.foodsoul.data.dto.history

class CartOrder(val items: List<CartOrderItem> = emptyList())
