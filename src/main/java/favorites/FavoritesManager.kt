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
import da.h_2
import da.m_2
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

    override fun setFavoriteListener(listener: (() -> Unit)?) {
        this.favoriteListener = listener
        if (favoriteIds.isNotEmpty()) {
            listener?.invoke();
        }
    }

    override fun getPendingIds(): List<Int> = pendingIds

    override fun isFavorite(dishId: Int): Boolean = pendingIds.contains(dishId)

    override fun addFavorite(dishId: Int): Boolean {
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
        response.autoDismissLoader = true;

        response.onError = {
            isSyncing = false;
            isLoading = false;
        }

        response.onSuccess = {
            val items = it.data;
            if (items != null) {
                favoriteIds.clear();
                favoriteIds.addAll(items)

                pendingIds.clear();
                pendingIds.addAll(items)

                isSyncing = false;
                isLoading = false;

                favoriteListener?.invoke();
            }
        }

        asyncManager.executeRequest(favoriteCommand, response);
    }

    private fun scheduleSync() {
        if (isScheduled) return
        isScheduled = true
        handler.postDelayed(syncRunnable, DELAY_TIMEOUT)
    }

    private fun syncFavorites() {
        if (isLoading) return;

        // Build request with only changed items
        // If deleted don't added, only delete.
        // If pressed several times don't added, ignore it.
        val request = buildSyncRequest();
        if (request == null) {
            isScheduled = false;
            return
        }

        isSyncing = true;

        asyncManager.clearDisposables();

        val response = CallbackObserver<UpdateFavoriteResponse>();

        response.onSuccess = {
            favoriteIds.clear();
            favoriteIds.addAll(pendingIds)
            isSyncing = false;
            isScheduled = false;
        }

        response.onError = {
            isSyncing = false;
            isScheduled = false;
        }

        val updateCommand = UpdateFavoriteRequest(request);
        asyncManager.executeRequest(updateCommand, response);
    }

    private fun buildSyncRequest(): m_2? {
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

        val root = m_2();
        root.r("chain_id", LocationPrefs.getChainId());

        val items = m_2();

        if (addList.isNotEmpty()) {
            val add = h_2();
            addList.forEach { add.q(it) }
            items.p("add", add)
        }

        if (removeList.isNotEmpty()) {
            val remove = h_2();
            removeList.forEach { remove.q(it) }
            items.p("delete", remove)
        }

        root.p("items", items)
        return root
    }

    companion object {
        private const val DELAY_TIMEOUT = 15_000L
    }
}
