/*
 * Response type whose BaseResponse data payload is a single Client object.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.Client

class ClientResponse : BaseResponse<Client>()
