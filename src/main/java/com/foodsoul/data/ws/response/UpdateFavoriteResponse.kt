/*
 * Response type that extends BaseResponse, with its data payload left as Any.
 */
package com.foodsoul.data.ws.response

class UpdateFavoriteResponse : BaseResponse<Any>()
