/*
 * Serializable dish options holding a single nullable recommendation flag.
 */
package com.foodsoul.data.dto.foods

import java.io.Serializable

class FoodOptions(val recommend: Boolean? = null) : Serializable
