/*
 * Server response whose data payload is the list of addresses.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.address.Address

class AddressesResponse : BaseResponse<List<Address>>()
