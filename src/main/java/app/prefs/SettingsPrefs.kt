/*
 * Holds app-wide settings in the preference file with suffix settings_pref. These cover the
 * server-supplied theme, analytics, regional and options settings stored as JSON, plus scalar
 * flags, versions, token and device id. Most presentation getters resolve a value in layers: a
 * developer override object first, then the stored theme or regional settings, then a string
 * resource compared with "true", then a fixed default. The four settings objects, the token and
 * the device id have in-memory copies that setters update together with storage, so writes should
 * go through those setters. clear() wipes the file but keeps the API and app versions, the
 * saved-location notice flag and the test-server flag.
 */
package app.prefs

import app.util.AspectRatioUtils
import app.util.getStringByName
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.bonuses.BonusesSettings
import com.foodsoul.data.dto.settings.AnalyticsSettings
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.settings.ThemeSettings
import ru.FoodSoul.KrasnodarNet.R

/**
 * Настройки приложения
 */

object SettingsPrefs : BasePrefs() {

    override fun getFileSuffix(): String = "settings_pref"

    /**
     * Only the matching setters fill these fields. While a field is still null, the getters below
     * deserialize the stored JSON instead.
     */
    private var cachedThemeSettings: ThemeSettings? = null
    private var cachedAnalyticsSettings: AnalyticsSettings? = null
    private var cachedOptionsSettings: OptionsSettings? = null
    private var cachedRegionalSettings: RegionalSettings? = null

    /**
     * The token and device id caches are filled lazily on first read and replaced by their
     * setters.
     */
    private var cachedToken: String? = null
    private var cachedDeviceId: String? = null

    // Переопределения для разработки недоступны: всегда null
    private val devOverride: DevSettings?
        get() = null

    /**
     * Serializes the override object to JSON under KEY_44. The dev setters near the end read the
     * current override, change one value and write it back through here.
     */
    private fun saveDevOverride(value: DevSettings?) {
        putString("KEY_44", toJson(value))
    }


    /**
     * Zero when never stored; clear() carries it over.
     */
    var appVersion: Int
        get() = getInt("KEY_8", 0)
        set(currentVersionApp) {
            putInt("KEY_8", currentVersionApp)

        }
    /**
     * Zero until setTimestamp has stored a value.
     */
    val timestamp: Long
        get() = getLong("KEY_9", 0)
    fun setTimestamp(time: Long) {
        putLong("KEY_9", time)
    }

    val applicationUUID: String?
        get() = if ("".isNotEmpty()) "" else getString("KEY_20", null)

    fun setApplicationUUID(applicationUUID: String) {
        putString("KEY_20", applicationUUID)
    }

    /**
     * Storage is written before the cache is replaced, so getCachedToken returns the new value at
     * once without rereading.
     */
    fun setCachedToken(value: String?) {
        putString("KEY_18", value)
        cachedToken = value
    }

    /**
     * The cache is filled from KEY_18 only while it is null, so a stored null is read again on
     * every call.
     */
    fun getCachedToken():String? {
        if (null == cachedToken) {
            cachedToken = getString("KEY_18", null)
        }
        return cachedToken
    }

    /**
     * Same lazy cache-then-storage pattern as the token, under KEY_42; clear() resets it to null.
     */
    var deviceId: String?
        get() {
            if (null == cachedDeviceId) {
                cachedDeviceId = getString("KEY_42", null)
            }
            return cachedDeviceId
        }
        set(value) {
            putString("KEY_42", value)
            cachedDeviceId = value
        }

    /**
     * Zero when never stored; clear() carries it over.
     */
    var apiVersion: Int
        get() = getInt("KEY_17", 0)
        set(apiVersion) {
            putInt("KEY_17", apiVersion)
        }


    //region theme
    val colorHex: String?
        get() {
            // A colour from the override wins when present. Otherwise the hex stored under KEY_10
            // is returned, which setColorHex saves without '#'.
            val dev = devOverride
            if (null != dev) {
                val devColor = dev.colorHex
                if (null != devColor) {
                    return devColor
                }
            }
            /**
             * Возвращает цвет
             * */
            return getString("KEY_10", null)
        }
    /**
     * Every '#' is removed before saving, so "#1A2B3C" is stored as "1A2B3C". With isDev true the
     * value goes to the override object instead of KEY_10.
     */
    fun setColorHex(color: String?, isDev: Boolean) {
        val cleanColor = color?.replace("#", "")
        if (isDev) {
            val dev = devOverride
            dev?.setColorHex(cleanColor)
            saveDevOverride(dev)
        } else {
            putString("KEY_10", cleanColor)
        }
    }


    private var key37Enabled: Boolean = false
    val isKey37Enabled: Boolean
        get() = getBoolean("KEY_37", false)
    fun setKey37Enabled(value: Boolean) {
        key37Enabled = value
        putBoolean("KEY_37", value)
    }
    /**
     * Проверка на авторизацию
     * */


    val isClientAuthorizationRequired: Boolean
    get() = optionsSettings?.clientAuthorizationRequired
        ?: (getStringOrEmpty(R.string.client_authorization_required) == "true")

    /**
     * Defaults to true when no options settings are stored, unlike most flags here.
     */
    val isCaptchaEnabled: Boolean
        get() = optionsSettings?.captchaEnabled ?: true


    /**
     * Изображение по умолчанию
     * */
    fun getDefaultImage(): String? {
        // Null when no theme settings are cached or stored.
        return themeSettings?.defaultImage
    }

    /**
     * Uses the override colour first, then the theme colour scheme; null when neither has a value.
     */
    val sideMenuTextColor: String?
            get() {
                val dev = devOverride
                if (null != dev) {
                    val color = dev.sideMenuTextColor
                    if (null != color) {
                        return color
                    }
                }
                return themeSettings?.colorScheme?.sideMenuTextColor
            }

    val sideMenuBackgroundColor: String?
            get() {
                val dev = devOverride
                if (null != dev) {
                    val color = dev.sideMenuBackgroundColor
                    if (null != color) {
                        return color
                    }
                }
                return themeSettings?.colorScheme?.sideMenuBackgroundColor
            }

    // жирный шрифт иконок и названий бокового меню
    val isBoldTextSideMenu: Boolean
        get() {
            // An override Boolean wins even when false. Otherwise the theme value is used, then
            // the side_menu_icons_and_titles_bold string resource compared with "true".
            val dev = devOverride?.boldTextSideMenu
            if (null != dev) return dev
            return themeSettings?.boldTextSideMenu
                ?: (getStringByName("side_menu_icons_and_titles_bold") == "true")
        }

    /**
     * Получает шаблон
     * */
    val template: Template
            get() {
                // An override template name is matched against Template names ignoring case. An
                // unknown name such as "foo" yields SIDE_MENU instead of falling through to the
                // theme.
                var dev: Template? = null
                val devSettings = devOverride
                if (devSettings != null) {
                    val templateName = devSettings.template
                    if (templateName != null) {
                        // Найти шаблон по имени без учёта регистра
                        dev = Template.values().firstOrNull {
                            it.name.equals(templateName, ignoreCase = true)
                        } ?: Template.SIDE_MENU // fallback, если не найден
                    }
                }
                // With no override, the theme template is used, and SIDE_MENU when the theme has
                // none, so the result is never null.
                if (dev == null) {
                    val themeTemplate = themeSettings?.template
                    // Возвращаем тему из настроек, иначе дефолт
                    return dev ?: themeTemplate ?: Template.SIDE_MENU
                } else return dev
            }

    /**
     * Возвращает настройки темы
     */
    val themeSettings: ThemeSettings?
            get() {
                // Returns the cached object when a setter stored one. Otherwise the JSON under
                // KEY_1 is deserialized on every read; null when neither exists.
                return cachedThemeSettings ?: getObject("KEY_1", ThemeSettings::class.java)
            }


    /**
     * Updates the cache and KEY_1 together. Passing null resets both, which clear() relies on.
     */
    fun setThemeSettings(value: ThemeSettings?) {
        cachedThemeSettings = value
        putString("KEY_1", toJson(value))

    }

    val fieldOfActivity: ActivityField
    get() {
        // Resolution order is override field, then theme field, then FOOD_AND_DRINK, so the result
        // is never null.
        val devSettings = devOverride
        if (devSettings != null) {
            val devField = devSettings.fieldOfActivity
            if (devField != null) {
                return devField
            }
        }
        // Возвращаем из themeSettings, если не null, иначе FOOD_AND_DRINK
        val themeField = themeSettings?.fieldOfActivity
        return themeField ?: ActivityField.FOOD_AND_DRINK
    }

    /**
     * Возвращает настройки аналитики AnalyticSettings
     */
    val analyticsSettings: AnalyticsSettings?
        get() {
            // Same cache-then-storage lookup as themeSettings, under KEY_2.
            return cachedAnalyticsSettings ?: getObject("KEY_2", AnalyticsSettings::class.java)
        }

    fun setAnalyticsSettings(value: AnalyticsSettings?) {
        cachedAnalyticsSettings = value
        putString("KEY_2", toJson(value))
    }   //endregion

    override fun clear() {
        // These values are read before super.clear() wipes the file and written back afterwards.
        // Reading them after the wipe would give their defaults (true, 0, 0, false).
        val isSavedLocationNoticeDue = isSavedLocationNoticeDue
        val apiVersion = apiVersion
        val appVersion = appVersion
        val isTestServer = isTestServer

        val dev = devOverride
        super.clear()
        this.apiVersion = apiVersion
        this.appVersion = appVersion
        setSavedLocationNoticeDue(isSavedLocationNoticeDue)
        setTestServer(isTestServer)
        // The in-memory caches outlive the file wipe. Each setter is therefore called with null to
        // reset the cache and the stored value together.
        setThemeSettings(null)
        setAnalyticsSettings(null)
        setRegionalSettings(null)
        setOptionsSettings(null)
        setCachedToken(null)
        deviceId = null
    }

    /**
     * Collects the names of regional personal fields whose group equals type, in stored order,
     * keeping duplicates. The list is empty when no regional settings or fields exist.
     */
    fun getPersonalFieldNames(type: PersonalFields): ArrayList<String> {
        val fieldNames  = ArrayList<String>()
        regionalSettings?.fields?.forEach {
            if (it.group == type) {
                fieldNames.add(it.name)
            }
        }
        return fieldNames
    }
    /**
     * Same filter as getPersonalFieldNames, with the added condition that the field is marked
     * required.
     */
    fun getRequiredPersonalFieldNames(type: PersonalFields): ArrayList<String> {
        val fieldNames  = ArrayList<String>()
        regionalSettings?.fields?.forEach {
            if (it.group == type && it.required) {
                fieldNames.add(it.name)
            }
        }
        return fieldNames
    }

    /**
     * Exact, case-sensitive name match among the ADDRESS-group fields of the regional settings.
     */
    fun hasAddressField(key: String): Boolean {
        val fieldNames = getPersonalFieldNames(PersonalFields.ADDRESS)
        return fieldNames.contains(key)
    }

    /** Флажки оформления заказа: бесконтактная доставка, приборы, не перезванивать (запоминаются с прошлого заказа) */
    fun isContactlessServiceChecked(): Boolean = getBoolean("KEY_45", false)

    fun isCutleryChecked(): Boolean = getBoolean("KEY_46", false)

    fun isNotCallBackChecked(): Boolean = getBoolean("KEY_47", false)

    fun setContactlessServiceChecked(checked: Boolean) = putBoolean("KEY_45", checked)

    fun setCutleryChecked(checked: Boolean) = putBoolean("KEY_46", checked)

    fun setNotCallBackChecked(checked: Boolean) = putBoolean("KEY_47", checked)
    private var key39Enabled: Boolean = false
    val isKey39Enabled: Boolean
        get() = getBoolean("KEY_39", false)
    fun setKey39Enabled(value: Boolean) {
        key39Enabled = value
        putBoolean("KEY_39", value)
    }

    private var key38Enabled: Boolean = false
    val isKey38Enabled: Boolean
        get() = getBoolean("KEY_38", false)
    fun setKey38Enabled(value: Boolean) {
        key38Enabled = value
        putBoolean("KEY_38", value)
    }



    /**
     * isTestServer reads KEY_34, and clear() carries it over.
     */
    fun setTestServer(isTestServer: Boolean) {
        putBoolean("KEY_34", isTestServer)

    }
    /**
     * Возвращает региональные настройки RegionalSetting
     */
    val regionalSettings: RegionalSettings?
        get() {
            // Same cache-then-storage lookup as themeSettings, under KEY_3. The personal-field and
            // bonus getters all read through here.
            return cachedRegionalSettings ?: getObject("KEY_3", RegionalSettings::class.java)
        }

    fun setRegionalSettings(value: RegionalSettings?) {
        cachedRegionalSettings = value
        putString("KEY_3", toJson(value))
    }

    // жирный шрифт нижнего меню
    val isBottomMenuBold: Boolean
        get() {
            // Uses the override, then the theme value. A value missing at both levels counts as
            // false.
            var dev: Boolean? = null
            dev = devOverride?.bottomMenuBold
            if (null == dev) {
                dev = themeSettings?.bottomMenuBold
            }
            return dev == true
        }
    // отображать названия пунктов нижнего меню
    val isBottomMenuShowTitles: Boolean
        get() {
            // Same two-level lookup as isBottomMenuBold, with the same false default.
            var dev: Boolean? = null
            dev = devOverride?.bottomMenuShowTitles
            if (null == dev) {
                dev = themeSettings?.bottomMenuShowTitles
            }
            return dev == true
        }
    /**
     * Отображать заголовок над разделом акции
     * */
    val isShowTitleMenu: Boolean
        get() {
            // Without an override, the title shows only when offers form a separate section and
            // the regional special-offer showTitleMenu is true. For example, if
            // isOffersAsSeparateSection is false the result is false whatever showTitleMenu holds.
            var dev: Boolean? = null
            dev = devOverride?.showTitleMenu
            if (null == dev) {
                var show = false
                if (isOffersAsSeparateSection) {
                    show = regionalSettings?.info?.options?.specialOfferOptions?.showTitleMenu ?: false
                }
                return show
            }
            return dev == true
        }
    /**
     * Вывод списка товаров в две колонки вместо одной
     * */
    val isItemsInTwoColumns: Boolean
        get() {
            // Uses the override, then the theme catalog value, then the
            // catalog_items_in_two_columns resource compared with "true".
            var dev: Boolean? = null
            dev = devOverride?.itemsInTwoColumns
            if (null == dev) {
                val themeSetting = themeSettings?.catalog?.itemsInTwoColumns
                dev = themeSetting ?: (getStringOrEmpty(R.string.catalog_items_in_two_columns) == "true")
            }

            return dev == true
        }
    /**
     * Отображение select в виде горизонтальных категорий вместо вертикального.
     * */
    val isHorizontalCategories: Boolean
        get() {
            // Same three-level lookup as isItemsInTwoColumns, ending at the
            // catalog_horizontal_categories resource.
            var dev: Boolean? = null
            dev = devOverride?.horizontalCategories
            if (null == dev) {
                dev = themeSettings?.catalog?.horizontalCategories
                if (null == dev) {
                    return getStringOrEmpty(R.string.catalog_horizontal_categories) == "true"
                }
            }
            return dev == true
        }


    var itemsImageRatio: String
        get() {
            // Uses the override ratio, then the theme catalog ratio, then the
            // catalog_items_image_ratio string resource.
            var dev: String? = null
            dev = devOverride?.itemsImageRatio
            if (dev != null) return dev
            dev = themeSettings?.catalog?.itemsImageRatio
            if (dev != null) return dev
            return getStringOrEmpty(R.string.catalog_items_image_ratio)
        }
        set(ratio) {
            // The setter writes only to the override object and never to the theme settings.
            val devSettings = devOverride
            devSettings?.setItemsImageRatio(ratio)
            saveDevOverride(devSettings)
        }

    /**
     * Recomputed from the resolved ratio string through AspectRatioUtils on every read.
     */
    val imageRatio: Float
        get() = AspectRatioUtils.getRatioValue(itemsImageRatio)

    val isKey22Enabled: Boolean
        get() = getBoolean("KEY_22", false)
    fun setKey22Enabled(action: Boolean) {
        putBoolean("KEY_22", action)
    }

    var isKey43Enabled: Boolean
        get() = getBoolean("KEY_43", false)
        set(state) {
            putBoolean("KEY_43", state)
        }

    var isKey15Enabled: Boolean
        get() = getBoolean("KEY_15", false)
        set(actionClick) {
            putBoolean("KEY_15", actionClick)
        }

    /**
     * Проверка на оба типа
     * */

    fun isModifiersMultiplier(multiplier: Boolean?): Boolean {
        // Both keys default to true. KEY_40 answers for multiplier modifiers and KEY_35 for the
        // rest; a null argument counts as false.
        val isMultiplier = multiplier == true
        if (isMultiplier) {
            return getBoolean("KEY_40", true)
        } else {
            return getBoolean("KEY_35", true)
        }
    }

    /**
     * Turns off the flag for the given kind and, if the other kind's flag is off, turns that one
     * back on, so at least one of the two stays true. For example, from the defaults (true, true),
     * passing true stores KEY_40 false. Passing false next sees KEY_40 false, stores it true, then
     * stores KEY_35 false.
     */
    fun setModifiersMultiplier(multiplier: Boolean?) {
        val isMultiplier = multiplier == true
        if (isMultiplier) {
            if (!isModifiersMultiplier(false)) {
                putBoolean("KEY_35", true)
            }
            putBoolean("KEY_40", false)
        } else {
            if (!isModifiersMultiplier(true)) {
                putBoolean("KEY_40", true)
            }
            putBoolean("KEY_35", false)
        }
    }

    val isKey16Enabled: Boolean
        get() = getBoolean("KEY_16", false)

    fun setKey16Enabled(enable: Boolean) {
        putBoolean("KEY_16", enable)
    }

    val isGeolocationMode: Boolean
        get() {
            // False when no options settings exist.
            return optionsSettings?.geolocationMode ?: false
        }
    /**
     * Переключение шаблона нижнее меню с названиями/иконками (со вкладками)
     */
    val isBottomMenuTemplate: Boolean
        get() {
            // True only for MENU_BOTTOM, after the full override, theme and default resolution of
            // template.
            val isBottomTemplate = (template == Template.MENU_BOTTOM)
            return isBottomTemplate
        }

    /**
     * Defaults to true when the regional info or its options are missing.
     */
    val isOrderCountdownEnabled: Boolean
        get() = regionalSettings?.info?.options?.orderCountdown ?: true

    /**
     * True until setSavedLocationNoticeDue stores otherwise; clear() carries it over.
     */
    val isSavedLocationNoticeDue: Boolean
        get() = getBoolean("KEY_7", true)

    /**
     * The default argument is false, so a call with no argument marks the notice as no longer due.
     */
    fun setSavedLocationNoticeDue(show: Boolean = false) {
        putBoolean("KEY_7", show)
    }

    val isForceLocationUpdateNeeded: Boolean
        get() = getBoolean("KEY_6", false)

    fun setForceLocationUpdateNeeded(isNeedForceUpdateLocation: Boolean) {
        putBoolean("KEY_6", isNeedForceUpdateLocation)
    }


    /**
     * True until setRegionalNoticeDue stores otherwise.
     */
    val isRegionalNoticeDue: Boolean
        get() = getBoolean("KEY_14", true)

    fun setRegionalNoticeDue(show: Boolean) {
        putBoolean("KEY_14", show)
    }


    /**
     * Возвращает настройки OptionsSettings
     */
    val optionsSettings: OptionsSettings?
        get() {
            // Same cache-then-storage lookup as themeSettings, under KEY_36.
            return cachedOptionsSettings ?: getObject("KEY_36", OptionsSettings::class.java)
        }

    val isTestServer: Boolean
        get() = getBoolean("KEY_34", false)

    fun setOptionsSettings(value: OptionsSettings?) {
        cachedOptionsSettings = value
        putString("KEY_36", toJson(value))
    }



    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Реферальная программа
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    val bonusesSettings: BonusesSettings?
        get() {
            // Bonus settings live inside the regional settings, so they vanish whenever those are
            // set to null.
            return regionalSettings?.bonusesSettings
        }

    val isBonusesEnabled: Boolean
        get() {
            return bonusesSettings?.enable == true
        }

    /**
     * Получает значение, определяющее будет ли выводиться кол-во бонусов за 1 рубль за покупку
     */
    val isBonusesDecrease: Boolean
        get() {
            // False when any level of the chain is missing.
            return bonusesSettings?.ruleSettings?.accrual?.decrease ?: false
        }

    /**
     * Получаем значение определяющее параметр списания бонусов
     */
    val isBonusesWithdraw: Boolean
        get() {
            return bonusesSettings?.ruleSettings?.accrual?.withdraw ?: false
        }

    /**
     * Получает значение кол-ва бонусов за 1 рубль за покупку при их наличии
     */
    val itemsPercent: Double?
        get() {
            // Null when any level of the chain is missing; no default is substituted.
            return bonusesSettings?.ruleSettings?.accrual?.itemsPercent
        }

    /**
     * Получает значение - включена ли реферальная программа или нет
     */
    val isReferralEnabled: Boolean
        get() {
            // Requires both the referral flag and enabled bonuses. A referral flag of true with
            // bonuses off yields false.
            return (bonusesSettings?.referralEnable == true) && isBonusesEnabled
        }

    /**
     * Получает значение "Показывать отчеты с бонусами" или нет
     */
    val isShowReports: Boolean
        get() {
            return bonusesSettings?.showReports ?: false
        }
    /**
     *   Диалог выбора способа выполнения заказа: самовывоз\доставка
     * */
    val isDialogDeliveryMethod: Boolean
        get() = optionsSettings?.dialogDeliveryMethod ?: false
    /**
     *   Вычисляет место размещения специальных предложений в соответствии настройкам.
     *  `If isOffersAsSeparateSection true - the offers in section;
     *     false - the offers in the category`
     *
     */
    val isOffersAsSeparateSection: Boolean
        get() {
            var offersAsSeparateSection: Boolean? = null
            // Uses the override first, then the regional special-offer option. A value missing at
            // both levels counts as false, which places offers inside the category.
            offersAsSeparateSection = devOverride?.offersAsSeparateSection
            if (null == offersAsSeparateSection) {
                offersAsSeparateSection = regionalSettings?.info?.options?.specialOfferOptions
                    ?.offersAsSeparateSection
            }

            return offersAsSeparateSection == true
        }

    /**
     * Each dev setter below does the same read-modify-write: it takes the current override,
     * changes one value if the object exists, then saves it through saveDevOverride.
     */
    fun setDevBoldBottom(bold: Boolean) {
        val devSettings = devOverride
        devSettings?.setBoldBottom(bold)
        saveDevOverride(devSettings)
    }
    fun setDevShowTitles(show: Boolean) {
        val devSettings = devOverride
        devSettings?.setShowTitles(show)
        saveDevOverride(devSettings)
    }

    fun setDevTemplateName(templateName: String) {
        val devSettings = devOverride
        devSettings?.setTemplateName(templateName)
        saveDevOverride(devSettings)
    }

    fun setDevFieldOfActivity(field: ActivityField) {
        val devSettings = devOverride
        devSettings?.setFieldOfActivity(field)
        saveDevOverride(devSettings)
    }
    fun setDevBold(bold: Boolean) {
        val devSettings = devOverride
        devSettings?.setBold(bold)
        saveDevOverride(devSettings)
    }
    fun setDevOverrideFlag(state: Boolean) {
        val devSettings = devOverride
        devSettings?.setOverrideFlag(state)
        saveDevOverride(devSettings)
    }
    fun setDevOverrideColor(color: String?) {
        // Removes '#' the same way setColorHex does before storing.
        val cleanColor = color?.replace("#", "")
        val devSettings = devOverride
        devSettings?.setOverrideColor(cleanColor)
        saveDevOverride(devSettings)
    }
    fun setDevOverrideBottomColor(color: String?) {
        val cleanColor = color?.replace("#", "")
        val devSettings = devOverride
        devSettings?.setBottomOverrideColor(cleanColor)
        saveDevOverride(devSettings)
    }
    fun setDevOverrideField(field: Boolean) {
        val devSettings = devOverride
        devSettings?.setOverrideField(field)
        saveDevOverride(devSettings)
    }
    fun setDevOverrideEnable(enable: Boolean) {
        val devSettings = devOverride
        devSettings?.setOverrideEnable(enable)
        saveDevOverride(devSettings)
    }

    fun setDevOverrideState(state: Boolean) {
        val devSettings = devOverride
        devSettings?.setOrderCountdownEnabled(state)
        saveDevOverride(devSettings)
    }

    /**
     * Stores a newly constructed DevSettings under KEY_44 in place of the current one.
     */
    fun clearDevOverride() {
        saveDevOverride(DevSettings())
    }


}
