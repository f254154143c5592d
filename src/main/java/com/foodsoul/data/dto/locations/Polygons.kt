package com.foodsoul.data.dto.locations

import java.io.Serializable

/**
 * Границы района на карте: многоугольники из точек [широта, долгота] и цвет "RRGGBB"
 */
class Polygons(
    val coordinates: List<List<List<String>>>? = null,
    val color: String? = null
) : Serializable
