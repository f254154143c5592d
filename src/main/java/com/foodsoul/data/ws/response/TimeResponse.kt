package com.foodsoul.data.ws.response

/**
 * An absent differenceInTime reads as 0, meaning no difference.
 */
class TimeResponse : BaseResponse<ServerTime>()

/**
 * Разница между временем сервера и временем устройства из запроса, секунды
 */
class ServerTime(val differenceInTime: Long = 0)
