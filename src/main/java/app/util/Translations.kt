package app.util

import androidx.annotation.StringRes
import app.command.TranslateCommand
import app.datasource.DataSource
import app.datasource.DataSourceImpl
import app.observer.CallbackObserver
import app.storage.Store
import app.storage.StoreImpl
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.ws.response.TranslateResponse
import com.foodsoul.domain.App
import network.RequestManager
import ru.FoodSoul.KrasnodarNet.R

/**
 * Используйте этот объект, для выборки текста с учетом пользовательских переводов.
 */
object Translations {

    private val app get() = App.getInstance()
    /**
     * Filled only from a server reply. Until then, every lookup falls back to app resources.
     */
    private val translations = mutableMapOf<String, String>()
    private val pluralSuffixes = listOf("few", "many", "one", "other", "two", "zero")

    /**
     * The object's first use creates the store and data source and starts loading translations in
     * init.
     */
    private val store: Store = StoreImpl(app)

    private val syncer: DataSource = DataSourceImpl(
        RequestManager(store, null),
    )

    /**
     * Prevents a second request while one is pending. Both success and error clear it, so a failed
     * load can be retried.
     */
    private var loading = false

    init {
        loadTranslations()
    }

    private fun lookup(stringName: String): String? = translations[stringName]

    private fun format(value: String, vararg formatArgs: Any?): String {
        // With no arguments the text is returned as is, so a literal '%' is not treated as a
        // format code.
        return if (formatArgs.isEmpty()) value
        else String.format(value, *formatArgs)
    }

    private fun resourceKey(resId: Int): String {
        // getResourceName returns "package:type/entry". The part after '/' is the entry name, e.g.
        // "auth_success".
        val resourcePath = app.resources.getResourceName(resId)
        return resourcePath.split("/").run {
            this[1]
        }
    }

    private fun storeTranslations(translateResponse: TranslateResponse) {
        // A reply without data keeps the previous translations. Otherwise the map is replaced
        // entirely, not merged.
        val data = translateResponse.data ?: return
        translations.clear()
        translations.putAll(data)
    }

    private fun loadTranslations() {
        if (loading)
            return

        loading = true

        val command = TranslateCommand()
        val observer = CallbackObserver<TranslateResponse>()
        observer.setOnSuccess {
            loading = false
            storeTranslations(it)
        }
        observer.setOnError {
            loading = false
        }

        syncer.load(command, observer)
    }

    /**
     * Заменяет [App.getString]
     *
     * @param resId строковый ресурс.
     * @return перевод на кастомный язык, если такой имеется или перевод из файла ресурсов.
     */
    fun getString(@StringRes resId: Int): String {
        // Each call retries the load while the map is empty. The loading flag keeps this to one
        // request at a time.
        if (translations.isEmpty()) 
            loadTranslations()

        return lookup(resourceKey(resId)) ?: app.getString(resId)
    }

    /**
     * Возвращает перевод ресурса по его строковому идентификатору.
     *
     * @param resName имя строкового ресурса, например `some_name`.
     * @return перевод на кастомный язык, если такой имеется, перевод из файла ресурсов
     * или пустая строка, если ресурс не найден.
     */
    fun getStringByName(resName: String, enableCrashlytics: Boolean): String {
        if (translations.isEmpty())
            loadTranslations()

        lookup(resName)?.let { return it }

        // getIdentifier returns 0 when no string resource has this name.
        val stringId = app.resources.getIdentifier(resName, "string", app.packageName)

        if (stringId == 0)
            return ""

        return try {
            app.getString(stringId)
        } catch (e: Exception) {
            if (enableCrashlytics)
                CrashlyticsManager.logThrowable(e)
            ""
        }
    }

    /**
     * Возвращает строку во множественном числе с учетом пользовательских переводов.
     *
     * Суффикс формы (`_few`, `_many`, `_one`, `_other`, `_two`, `_zero`) убирается из имени ресурса,
     * после чего добавляется форма, выбранная по [quantity].
     *
     * @param resId строковый ресурс одной из форм.
     *
     * @param quantity количество, по которому выбирается форма множественного числа.
     *
     * @param formatArgs аргументы форматирования.
     *
     * @return переведенная строка с применением заданных аргументов или пустая строка,
     * если ресурс не найден.
     */
    fun getPluralString(@StringRes resId: Int, quantity: Int, vararg formatArgs: Any?): String {
        if (translations.isEmpty())
            loadTranslations()

        var keyName = resourceKey(resId)

        // Strips any form suffix in list order. For example, "items_one" becomes "items".
        for (suffix in pluralSuffixes) {
            if (keyName.endsWith("_$suffix")) {
                keyName = keyName.removeSuffix("_$suffix")
            }
        }

        with(app) {
            // The text of R.plurals.plurals for this quantity is used as the form name appended to
            // the key.
            val stringRuleCategory = resources.getQuantityString(R.plurals.plurals, quantity)
            val registryKey = "${keyName}_$stringRuleCategory"

            lookup(registryKey)?.let { translation ->
                return format(translation, *formatArgs)
            }

            // Without a translation, the string resource for that form is used. If it does not
            // exist, the result is "".
            val stringId = resources.getIdentifier(registryKey, "string", packageName)

            if (stringId == 0) return ""

            return app.getString(stringId).let { format(it, *formatArgs) }
        }
    }

}
