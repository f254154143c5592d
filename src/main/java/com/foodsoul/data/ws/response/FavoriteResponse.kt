package com.foodsoul.data.ws.response

/**
 * Id избранных блюд
 */
class FavoriteResponse : BaseResponse<List<Int>>()
