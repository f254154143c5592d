/*
 * Response whose BaseResponse payload is a list of Message objects, the same payload type as
 * GetChatResponse.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.chat.Message

class MessageStatusesResponse : BaseResponse<List<Message>>()
