/*
 * Kinds of location list entry; district is the only kind.
 */
package com.foodsoul.data.dto.locations

enum class LocationModelType {
    DISTRICT
}
