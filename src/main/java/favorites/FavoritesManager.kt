/*
 * Keeps favorite dish ids in step with the server using two lists: favoriteIds holds the state the
 * server last confirmed, and pendingIds holds the state the user wants. Adding or removing a dish
 * changes only pendingIds and posts one delayed sync on the main looper. When that sync runs, it
 * sends the difference between the two lists as one update. loadFavorites replaces both lists from
 * the server.
 */
package favorites

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.command.FavoriteItemsRequest
import app.command.UpdateFavoriteRequest
import app.observer.CallbackObserver
import app.prefs.LocationPrefs
import com.foodsoul.data.ws.response.FavoriteResponse
import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import network.RequestManager

class FavoritesManager(
    private val context: Context,
    private val asyncManager: RequestManager,
    private val favoriteCommand: FavoriteItemsRequest,
) : FavoriteStore {

    private val favoriteIds = ArrayList<Int>();
    private val pendingIds = ArrayList<Int>();

    private var isLoading = false
    private var isSyncing = false
    private var isScheduled = false

    private var favoriteListener: (() -> Unit)? = null
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val syncRunnable by lazy { Runnable { syncFavorites() } };

    /**
     * Fires at once if favorites are already loaded, so a listener attached late still sees them.
     * Otherwise it waits for a successful load, the only other place the listener is invoked.
     */
    override fun setFavoriteListener(listener: (() -> Unit)?) {
        this.favoriteListener = listener
        if (favoriteIds.isNotEmpty()) {
            listener?.invoke();
        }
    }

    override fun getPendingIds(): List<Int> = pendingIds

    override fun isFavorite(dishId: Int): Boolean = pendingIds.contains(dishId)

    override fun addFavorite(dishId: Int): Boolean {
        // Returns false and changes nothing while a load or sync request is running, which keeps
        // pendingIds equal to what that request works with.
        if (isSyncing) return false;

        if (!pendingIds.contains(dishId)) {
            pendingIds.add(dishId)
            scheduleSync()
        }
        return true;
    }

    override fun removeFavorite(dishId: Int): Boolean {
        if (isSyncing) return false;
        if (pendingIds.contains(dishId)) {
            pendingIds.remove(dishId)
            scheduleSync()
        }
        return true;
    }

    override fun clear() {
        // Removes a sync still waiting on the handler, so edits made before clearing are not sent.
        handler.removeCallbacks(syncRunnable)
        isScheduled = false
        isSyncing = false
        isLoading = false
        favoriteIds.clear()
        pendingIds.clear()
    }

    override fun loadFavorites() {
        isSyncing = true;
        isLoading = true;

        asyncManager.clearDisposables();

        val response = CallbackObserver<FavoriteResponse>();
        response.setOnError {
            isSyncing = false;
            isLoading = false;
        }

        response.setOnSuccess {
            val items = it.data;
            isSyncing = false;
            isLoading = false;
            // A response without data leaves both lists unchanged and does not notify the
            // listener.
            if (items != null) {
                favoriteIds.clear();
                favoriteIds.addAll(items)

                pendingIds.clear();
                pendingIds.addAll(items)

                favoriteListener?.invoke();
            }
        }

        asyncManager.executeRequest(favoriteCommand, response);
    }

    private fun scheduleSync() {
        // Edits made before the post fires are included, because the sync reads the lists when it
        // runs, not when it was scheduled.
        if (isScheduled) return
        isScheduled = true
        handler.postDelayed(syncRunnable, DELAY_TIMEOUT)
    }

    private fun syncFavorites() {
        // A load that succeeds with data will overwrite pendingIds, so the sync is skipped instead
        // of diffing a list that is about to be replaced.
        if (isLoading) {
            isScheduled = false;
            return
        }

        // Build request with only changed items
        // If deleted don't added, only delete.
        // If pressed several times don't added, ignore it.
        val request = buildSyncRequest();
        // Null means the edits cancelled out: adding dish 5 and removing it before the sync leaves
        // pendingIds equal to favoriteIds, so no request is made.
        if (request == null) {
            isScheduled = false;
            return
        }

        isSyncing = true;

        asyncManager.clearDisposables();

        val response = CallbackObserver<UpdateFavoriteResponse>();

        response.setOnSuccess {
            // Edits are refused while isSyncing is true, so pendingIds still holds exactly what
            // was sent.
            favoriteIds.clear();
            favoriteIds.addAll(pendingIds)
            isSyncing = false;
            isScheduled = false;
        }

        response.setOnError {
            isSyncing = false;
            isScheduled = false;
        }

        val updateCommand = UpdateFavoriteRequest(request);
        asyncManager.executeRequest(updateCommand, response);
    }

    /**
     * With favoriteIds [1, 2] and pendingIds [2, 3], this builds {"chain_id": ..., "items":
     * {"add": [3], "delete": [1]}}. An empty side is left out of items.
     */
    private fun buildSyncRequest(): JsonObject? {
        val addList = ArrayList<Int>()
        if (pendingIds.isNotEmpty()) {
            pendingIds.forEach { id ->
                if (!favoriteIds.contains(id)) {
                    addList.add(id)
                }
            }
        }

        val removeList = ArrayList<Int>()
        if (favoriteIds.isNotEmpty()) {
            favoriteIds.forEach { id ->
                if (!pendingIds.contains(id)) {
                    removeList.add(id)
                }
            }
        }

        if (addList.isEmpty() && removeList.isEmpty()) return null

        val root = JsonObject();
        root.addProperty("chain_id", LocationPrefs.getChainId());

        val items = JsonObject();

        if (addList.isNotEmpty()) {
            val add = JsonArray();
            addList.forEach { add.add(it) }
            items.add("add", add)
        }

        if (removeList.isNotEmpty()) {
            val remove = JsonArray();
            removeList.forEach { remove.add(it) }
            items.add("delete", remove)
        }

        root.add("items", items)
        return root
    }

    companion object {
        private const val DELAY_TIMEOUT = 15_000L
    }
}
