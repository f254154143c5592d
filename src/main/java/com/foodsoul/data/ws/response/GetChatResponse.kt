/*
 * Response type whose BaseResponse data payload is a list of chat Message objects.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.chat.Message

class GetChatResponse : BaseResponse<List<Message>>()
