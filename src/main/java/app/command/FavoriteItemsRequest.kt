/*
 * Fetches the user's favourite items, with results cached per branch id and scope through the key
 * below.
 */
package app.command

import com.foodsoul.data.ws.response.FavoriteResponse

class FavoriteItemsRequest : BaseCommand<FavoriteResponse>(
    FavoriteResponse::class.java
) {

    override fun getCacheKey(): String {
        return "getFavoriteItems_" + getBranchId() + getScopeKey()
    }

    override fun load(): FavoriteResponse = getApiService().favorites.execute().body()!!
}
