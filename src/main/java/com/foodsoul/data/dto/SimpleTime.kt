/*
 * Time of day held as separate hour and minute values.
 */
package com.foodsoul.data.dto

data class SimpleTime(val hours: Int, val minutes: Int)
