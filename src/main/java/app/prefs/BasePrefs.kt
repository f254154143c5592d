/*
 * Backs a preference store with one private SharedPreferences file per subclass, named from the
 * app package name plus getFileSuffix(). Subclasses use the typed put and get helpers, which write
 * with apply(). Objects are read and written as JSON through a shared Gson mapper, and failures
 * are logged and turned into null.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.CallSuper
import app.config.lazyProperty
import app.network.ApiFactory
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App

abstract class BasePrefs {

    protected val sharedPreferences: SharedPreferences by lazyProperty {
        App.context.run {
            getSharedPreferences("$packageName${getFileSuffix()}", Context.MODE_PRIVATE)
        }
    }
    private val jsonMapper by lazy { ApiFactory.buildGson() }

    abstract fun getFileSuffix():String

    /**
     * Overrides must call super so the file is still wiped.
     */
    @CallSuper
    open fun clear() = sharedPreferences.edit().clear().apply()

    // Entries are stored as "key_value" strings (the key holds no "_"); entries with a null value are skipped.
    protected fun putStringMap(key:String, values: Map<String, String?>) =
            values.entries.mapNotNull { entry -> entry.value?.let { "${entry.key}_$it" } }.toSet().let { sharedPreferences.edit().putStringSet(key, it).apply() }

    /**
     * Splits only at the first "_", so "city_New_York" gives "city" to "New_York". An entry
     * without "_" maps to a null value. If the same key appears twice, which value wins depends on
     * set order.
     */
    protected fun getStringMap(key:String): Map<String, String?> =
            (sharedPreferences.getStringSet(key, emptySet()) ?: emptySet())
                    .map { it.split("_", limit = 2).let { it.getOrNull(0) to it.getOrNull(1) } }
                    .filter { it.first != null }
                    .toMap() as Map<String, String?>

    protected fun putString(key:String, value: String?) = sharedPreferences.edit().putString(key, value).apply()

    protected fun getString(key:String, defValue: String?) = sharedPreferences.getString(key, defValue)

    /**
     * A null value is stored as 0L, so a later getLong returns 0 rather than defValue.
     */
    protected fun putLong(key:String, value: Long?) = sharedPreferences.edit().putLong(key, value ?: 0L).apply()

    protected fun getLong(key:String, defValue: Long) = sharedPreferences.getLong(key, defValue)

    protected fun putInt(key:String, value: Int?) = sharedPreferences.edit().putInt(key, value ?: 0).apply()

    protected fun getInt(key:String, defValue: Int) = sharedPreferences.getInt(key, defValue)

    protected fun putBoolean(key:String, value: Boolean?) = sharedPreferences.edit().putBoolean(key, value ?: false).apply()

    protected fun getBoolean(key:String, defValue: Boolean) = sharedPreferences.getBoolean(key, defValue)

    /**
     * Returns null both when the key is missing and when the JSON fails to parse.
     */
    protected fun <T> getObject(key:String, classOfT: Class<T>): T? = sharedPreferences.getString(key, null)?.let {
        try {
            jsonMapper.fromJson(it, classOfT)
        } catch (e: Exception) {
            CrashlyticsManager.logMessage("getJsonObject error ${e.message})")
            null
        }
    }

    /**
     * Only serializes; callers must store the result themselves, for example with putString.
     */
    protected fun toJson(source:Any?):String? = try {
        jsonMapper.toJson(source)
    } catch (e: Exception) {
        CrashlyticsManager.logMessage("createJsonString error ${e.message})")
        null
    }

    companion object
}
