/*
 * Looks up the offer for a promo code by sending it as "promo_code" to the main API. No timestamp
 * is sent, and the null cache key comes from the base class.
 */
package app.command

import app.json.JsonObject
import app.json.addString
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import java.io.IOException

/**
 * Команда на получение промо-предложения по промокоду
 */

class GetPromoOfferCommand(private val promoCode: String) : BaseCommand<GetPromoOfferResponse>(GetPromoOfferResponse::class.java){

    @Throws(IOException::class)
    override fun load(): GetPromoOfferResponse {
        val json = JsonObject().apply { addString("promo_code", promoCode) }
        return getApiService().getPromoOffer(json)
                .execute()
                .body()!!
    }

}
