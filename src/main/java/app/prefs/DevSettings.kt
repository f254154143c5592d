/*
 * Holds design overrides as nullable values, where null means not set. Each value is written by a
 * setter and read through a property with another name.
 */
package app.prefs

import com.foodsoul.data.dto.ActivityField

/**
 * Переопределения оформления из настроек разработчика (хранятся в SettingsPrefs)
 */
class DevSettings {
    /**
     * Written by setColorHex, which accepts null to clear it, and read as colorHex.
     */
    private var accentColor: String? = null
    /**
     * Written by setOverrideColor and read as sideMenuTextColor.
     */
    private var sideMenuTextColorValue: String? = null
    /**
     * Written by setBottomOverrideColor and read as sideMenuBackgroundColor.
     */
    private var sideMenuBackgroundColorValue: String? = null
    /**
     * Written by setBold and read as boldTextSideMenu. Its setter takes a non-null value, so once
     * set it cannot return to null.
     */
    private var bold: Boolean? = null
    /**
     * Written by setTemplateName and read as template.
     */
    private var templateName: String? = null
    /**
     * Written by setFieldOfActivity and read as fieldOfActivity.
     */
    private var activityField: ActivityField? = null
    /**
     * Written by setBoldBottom and read as bottomMenuBold.
     */
    private var boldBottom: Boolean? = null
    /**
     * Written by setShowTitles and read as bottomMenuShowTitles.
     */
    private var showTitles: Boolean? = null
    /**
     * Written by setItemsImageRatio and read as itemsImageRatio, kept as the string given.
     */
    private var imageRatio: String? = null
    private var overrideFlag: Boolean? = null
    private var overrideField: Boolean? = null
    private var overrideEnable: Boolean? = null
    private var orderCountdownEnabled: Boolean? = null

    val showTitleMenu: Boolean? = null
    val itemsInTwoColumns: Boolean? = null
    val horizontalCategories: Boolean? = null
    val offersAsSeparateSection: Boolean? = null

    val colorHex: String?
        get() = accentColor
    val sideMenuTextColor: String?
        get() = sideMenuTextColorValue
    val sideMenuBackgroundColor: String?
        get() = sideMenuBackgroundColorValue
    val boldTextSideMenu: Boolean?
        get() = bold
    val template: String?
        get() = templateName
    val fieldOfActivity: ActivityField?
        get() = activityField
    val bottomMenuBold: Boolean?
        get() = boldBottom
    val bottomMenuShowTitles: Boolean?
        get() = showTitles
    val itemsImageRatio: String?
        get() = imageRatio

    fun setColorHex(color: String?) {
        accentColor = color
    }

    fun setItemsImageRatio(ratio: String) {
        imageRatio = ratio
    }

    fun setBoldBottom(bold: Boolean) {
        boldBottom = bold
    }

    fun setShowTitles(show: Boolean) {
        showTitles = show
    }

    fun setTemplateName(name: String) {
        templateName = name
    }

    fun setFieldOfActivity(field: ActivityField) {
        activityField = field
    }

    fun setBold(bold: Boolean) {
        this.bold = bold
    }

    fun setOverrideFlag(state: Boolean) {
        overrideFlag = state
    }

    fun setOverrideColor(color: String?) {
        sideMenuTextColorValue = color
    }

    fun setBottomOverrideColor(color: String?) {
        sideMenuBackgroundColorValue = color
    }

    fun setOverrideField(field: Boolean) {
        overrideField = field
    }

    fun setOverrideEnable(enable: Boolean) {
        overrideEnable = enable
    }

    fun setOrderCountdownEnabled(state: Boolean) {
        orderCountdownEnabled = state
    }
}
