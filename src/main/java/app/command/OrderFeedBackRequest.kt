/*
 * Fetches the order feedback response from the API and returns it unchanged.
 */
package app.command

import com.foodsoul.data.ws.response.OrderFeedBackResponse

class OrderFeedBackRequest : BaseCommand<OrderFeedBackResponse>(
    OrderFeedBackResponse::class.java
) {

    override fun load(): OrderFeedBackResponse = getApiService().orderFeedBacks.execute().body()!!
}
