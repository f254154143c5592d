/*
 * Response type whose BaseResponse data payload is a list of BonusReport entries.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.bonuses.BonusReport

class ClientBonusesResponse : BaseResponse<List<BonusReport>>()
