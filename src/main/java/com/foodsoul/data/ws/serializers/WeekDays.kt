package com.foodsoul.data.ws.serializers

/**
 * Ключи дней недели в ответах сервера, с понедельника
 */
internal val WEEK_DAYS = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
