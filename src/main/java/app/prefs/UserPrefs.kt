/*
 * Keeps the current user, client and per-zone session ids in the preference file with suffix user.
 * Session ids live in a map keyed by LocationPrefs.getZone(), so a change of zone selects a
 * different session. User and client are cached on first read, and their setters update cache and
 * JSON storage together.
 */
package app.prefs

import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.User
import com.foodsoul.data.dto.address.Address

object UserPrefs : BasePrefs() {

    override fun getFileSuffix(): String = "user"

    private var cachedUser: User? = null
    private var cachedClient: Client? = null
    private var cachedSessions: MutableMap<String, String?> = LinkedHashMap()

    /**
     * An empty cache triggers a reload from KEY_4, so an empty map is read again on every call.
     */
    private fun getSessionMap(): MutableMap<String, String?> {
        return if (cachedSessions.isEmpty()) {
            getStringMap("KEY_4").toMutableMap().also { cachedSessions = it }
        } else cachedSessions
    }

    fun hasSession(): Boolean = !getSessionId().isNullOrEmpty()

    fun setSessionId(sessionId: String?) {
        val zone = LocationPrefs.getZone()
        // With no zone there is no map key, so the call stores nothing.
        if (zone.isEmpty()) {
            return
        }
        val idMap = getSessionMap()
        idMap[zone] = sessionId
        putStringMap("KEY_4", idMap)
        // Ending a session also drops the client and resets the user to a new User.
        if (sessionId.isNullOrEmpty()) {
            setClient(null)
            setUser(User())
        }
    }

    fun getSessionId(): String? {
        val zone = LocationPrefs.getZone()
        return getSessionMap()[zone]
    }

    fun getUser(): User {
        var currentUser = cachedUser
        if (currentUser == null) {
            currentUser = getObject<User>("KEY_1", User::class.java) ?: User()
            cachedUser = currentUser
        }
        return currentUser
    }

    fun setUser(value: User) {
        cachedUser = value
        putString("KEY_1", toJson(value))
    }

    fun clearPhone() {
        getUser().apply {
            phone = null
            senderPhoneFormatId = null
        }.also { setUser(it) }
    }

    fun getAddress(): Address? = getUser().address

    fun setAddress(address: Address) {
        getUser().apply {
            this.address = address
        }.also { setUser(it) }
    }

    fun getClient(): Client? {
        // Without a session in the current zone no client is returned, even if one is stored.
        if (hasSession().not()) {
            return null
        }
        var currentClient = cachedClient
        if (currentClient == null) {
            currentClient = getObject("KEY_5", Client::class.java)
            cachedClient = currentClient
        }
        return currentClient
    }

    fun setClient(value: Client?) {
        cachedClient = value
        putString("KEY_5", toJson(value))
    }

    fun getBalance(): Double {
        return getClient()?.balance ?: 0.0
    }

    fun getTimestamp(): Long {
        return getLong("KEY_3", 0)
    }
    fun setTimestamp(timestamp: Long) {
        putLong("KEY_3", timestamp)
    }

    override fun clear() {
        // Session ids survive clear(): the map is captured before the wipe and written back after
        // it.
        val sessions = getStringMap("KEY_4")
        super.clear()
        putStringMap("KEY_4", sessions)
        getUser().clear()
    }

    fun clearSession() = setSessionId(null)
    fun clearAddress() = setAddress(Address())

}
