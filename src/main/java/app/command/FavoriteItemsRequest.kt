package app.command

import com.foodsoul.data.ws.response.FavoriteResponse

class FavoriteItemsRequest : BaseCommand<FavoriteResponse>(
    FavoriteResponse::class.java
) {

    override fun getCacheKey(): String {
        return "getFavoriteItems_" + branchId + scopeKey
    }

    override fun load(): FavoriteResponse = apiService.favorites.execute().body()!!
}
