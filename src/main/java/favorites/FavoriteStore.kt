/*
 * Contract for a local list of favorite dishes, keyed by id, that is loaded, edited and cleared.
 */
package favorites

interface FavoriteStore {
    fun setFavoriteListener(listener: (() -> Unit)?)
    fun getPendingIds(): List<Int>
    fun isFavorite(dishId: Int): Boolean
    fun addFavorite(dishId: Int): Boolean
    fun removeFavorite(dishId: Int): Boolean
    fun loadFavorites()
    fun clear()
}
