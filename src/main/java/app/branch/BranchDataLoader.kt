/*
 * Loads a branch's menu data through a data source under a caller-chosen key, and hands the result
 * to the caller only after special offers for that key are checked and applied. A map of pending
 * callbacks links each key to its caller. The error and success paths both remove that entry
 * before delivering, so a cancelled key gets nothing. On success the response is stored in
 * BranchDataHolder, the menu is built with pending favourite ids, and the cart is refreshed
 * against the new categories. Companion helpers resolve offer item and category ids against the
 * menu.
 */
package app.branch

import app.cart.CartRefresher
import app.command.BranchDataRequest
import app.core.CartManager
import app.datasource.DataSource
import app.observer.ReportingObserver
import app.offers.OfferApplier
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import favorites.FavoriteStore
import menu.factory.MenuFoodFactory

class BranchDataLoader(
    private val foodSoulController: DataSource,
    private val specialOfferManager: OfferApplier,
    private val basket: CartManager,
    private val favoriteRepository: FavoriteStore
) {
    /**
     * Holds one callback per key, so a second load with the same key replaces the first callback
     * and only the latest caller is notified.
     */
    private val pendingCallbacks = mutableMapOf<String, ReportingObserver<BranchDataResponse>>()

    fun cancel(key: String) {
        // Once the entry is removed, a response that arrives later is dropped, because both
        // handlers deliver only when remove finds an entry.
        pendingCallbacks.remove(key)
        specialOfferManager.clearOffers(key)
    }

    fun loadBranchData(
        callback: ReportingObserver<BranchDataResponse>,
        key: String,
        loadCache: Boolean = true
    ) {
        val request = BranchDataRequest()
        // The caller's disposable gets onAction before the request starts; onDismiss follows only
        // after the result or error is delivered.
        callback.getDisposable()?.onAction()

        val observer = ReportingObserver<BranchDataResponse>().apply {
            isDisposed = loadCache
            setOnError { e ->
                pendingCallbacks.remove(key)?.apply {
                    onError(e)
                    getDisposable()?.onDismiss()
                }
            }

            setOnSuccess { result ->
                OfferApplier.hasChangedOffers(result)
                BranchDataHolder.setBranchData(result)
                // The callback is removed and notified only after the online offer check and the
                // offer application have both completed for this key.
                specialOfferManager.checkOffersOnline(key) {
                    specialOfferManager.applyOffers(key) {
                        pendingCallbacks.remove(key)?.apply {
                            val menuFoods = MenuFoodFactory.build(
                                result,
                                favoriteRepository.getPendingIds()
                            )
                            // Cart items are refreshed against the categories just built, so the
                            // basket is matched to the current menu before the caller sees the
                            // result.
                            CartRefresher.refreshCart(menuFoods.categories, basket.cartItems)
                            result.menuFood = menuFoods
                            onSuccess(result)
                            getDisposable()?.onDismiss()
                        }
                    }
                }
            }
        }
        // The callback is registered before load is called, so even a result delivered
        // synchronously finds its entry.
        pendingCallbacks[key] = callback
        foodSoulController.load(request, observer, loadCache)
    }

    companion object {

        /**
         * Returns the first food that has a parameter whose parameterId equals itemId; the return
         * inside let exits the whole function. Returns null when nothing matches or there are no
         * items.
         */
        private fun findFoodWithParameter(itemId: Int, branchData: BranchDataResponse): Pair<Food, FoodParameter>? {
            branchData.getItems(false)?.forEach { food ->
                food.parameters?.firstOrNull { param: FoodParameter ->
                    param.parameterId == itemId
                }?.let { return food to it }
            }
            return null
        }

        /**
         * Ids with no matching parameter are dropped; for ids [5, 9] where only 9 matches, one
         * free cart item results.
         */
        private fun buildFreeItems(
            idsItems: List<Int>,
            specialOffer: SpecialOffer,
            branchData: BranchDataResponse
        ) = idsItems.mapNotNull { itemId ->
            findFoodWithParameter(itemId, branchData)?.let { (food, parameter) ->
                CartItem(food, parameter).apply {
                    isFreeItem = true
                    offerId = specialOffer.id
                }
            }
        }

        /**
         * Keeps the order of ids, skips unknown ids, and repeats a category when its id appears
         * twice.
         */
        private fun findCategories(ids: List<Int>, branchData: BranchDataResponse): List<CategoryFood> {
            val idList = ArrayList<CategoryFood>()
            ids.forEach { categoryId ->
                branchData.categories?.firstOrNull { it.id == categoryId }?.let {
                    idList.add(it)
                }
            }
            return idList
        }

        // Resolves the item and category ids of each offer against the branch menu.
        fun attachSpecialOffers(
            branchData: BranchDataResponse,
            specialOffers: List<SpecialOffer>?
        ) {
            if (specialOffers.isNullOrEmpty()) return
            specialOffers.forEach { specialOffer ->
                specialOffer.ids?.action?.let { idsAction ->
                    if (!idsAction.items.isNullOrEmpty()) {
                        // Action items become cart items flagged as free and tagged with the
                        // offer's id.
                        idsAction.itemsCart = buildFreeItems(idsAction.items, specialOffer, branchData)
                    }
                    if (!idsAction.categories.isNullOrEmpty()) {
                        idsAction.categoriesFood = findCategories(idsAction.categories, branchData)
                    }
                }
                specialOffer.ids?.condition?.let { idsCondition ->
                    if (!idsCondition.items.isNullOrEmpty()) {
                        // Condition items go through the same builder, so they too are flagged
                        // free and carry the offer id.
                        idsCondition.itemsCart = buildFreeItems(idsCondition.items, specialOffer, branchData)
                    }
                    if (!idsCondition.categories.isNullOrEmpty()) {
                        idsCondition.categoriesFood = findCategories(idsCondition.categories, branchData)
                    }
                }
            }
        }
    }
}
