/*
 * Checks form field values and supplies per-field keyboard, autofill, icon and multiline settings,
 * keyed on each field's TextDataModelName and, where present, its TextDataType. Validation starts
 * in validateAll or validateAllWithPhones, which pass each map entry to validateField; that runs
 * the empty, email and phone checks in turn and returns the first error message found.
 * fillFromUser loads a User's stored values into the views, falling back to the saved client for
 * sender name and phone, and applyValuesToUser writes view text back into a User. Phone format ids
 * come from the user's own data first, then the saved client, then the location settings.
 */
package app.form

import android.os.Build
import android.text.InputType
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_PHONE
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
import android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
import android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
import android.util.Patterns
import android.view.View.AUTOFILL_HINT_EMAIL_ADDRESS
import android.view.View.AUTOFILL_HINT_NAME
import android.view.View.AUTOFILL_HINT_PHONE
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.User
import com.foodsoul.data.dto.textdata.TextDataModelName
import java.util.Locale
import java.util.regex.Pattern
import app.prefs.LocationPrefs
import app.prefs.SettingsPrefs
import app.prefs.UserPrefs
import ru.FoodSoul.KrasnodarNet.R
import app.sheet.TextFieldValue
import app.util.getFilledIconRes
import app.util.getStringOrEmpty

/**
 * Holds no state; every result depends only on the arguments and on what LocationPrefs,
 * SettingsPrefs and UserPrefs hold at call time.
 */
class TextFieldValidator() {

    /**
     * Uses one phone pattern for every phone field; returns the first error in map iteration
     * order, or null if every field passes or the map is empty.
     */
    fun validateAll(
        currValues: Map<FormField, TextFieldValue>,
        phoneRegular: String?
    ): String? {

        currValues.forEach { (model, view) ->
            val errorMsg: String? = validateField(model, view, phoneRegular)
            // forEach is inline, so this return leaves validateAll itself and stops checking the
            // remaining fields.
            if (errorMsg != null) return errorMsg
        }
        return null
    }

    /**
     * Валидация всех полей с разными форматами телефонов для отправителя и получателя
     */
    fun validateAllWithPhones(
        currValues: Map<FormField, TextFieldValue>,
        senderPhoneRegular: String?,
        recipientPhoneRegular: String?
    ): String? {
        // Only RECIPIENT_PHONE_NUMBER gets the recipient pattern; every other field, CLIENT_PHONE
        // included, gets the sender pattern. Non-phone fields get a pattern too, but
        // isInvalidPhone ignores it for them.
        currValues.forEach { (model, view) ->
            val phoneRegular = when (model.modelName) {
                TextDataModelName.RECIPIENT_PHONE_NUMBER -> recipientPhoneRegular
                else -> senderPhoneRegular
            }
            val errorMsg: String? = validateField(model, view, phoneRegular)
            if (errorMsg != null) return errorMsg
        }
        return null
    }


    @Suppress("FoldInitializerAndIfToElvis")
    private fun validateField(
        model: FormField,
        view: TextFieldValue,
        phoneRegular: String?
    ): String? {
        // An optional recipient phone is skipped while blank but fully checked once the user types
        // anything. For example, an empty recipient phone gives null, while "123" that fails the
        // pattern gives the recipient phone error.
        val checkRequired: Boolean = model.requiredModel() ||
                (model.modelName == TextDataModelName.RECIPIENT_PHONE_NUMBER && view.textValue.isNotEmpty())

        if (checkRequired) {
            val value: String = view.textValue
            // A whitespace-only value counts as empty, but the email and phone checks below still
            // run on the untrimmed text.
            if (value.trim().isEmpty()) {
                return getErrorText(model.modelName)
            }

            // The email format is checked only for required fields; a non-required email field is
            // never format-checked here.
            if (isInvalidEmail(model, value)) {
                return getStringOrEmpty(R.string.error_incorrect_email)
            }

            // On a pattern failure, getErrorText maps the phone names to their "incorrect phone"
            // strings rather than "empty" ones.
            if (isInvalidPhone(model.modelName, value, phoneRegular)) {
                return getErrorText(model.modelName)
            }
        }

        return null
    }

    @Suppress("RedundantIf")
    private fun isInvalidEmail(model: FormField, value: String): Boolean {
        // Only SENDER_EMAIL is format-checked; CANDIDATE_EMAIL and any other name are always
        // treated as valid.
        if (model.modelName != TextDataModelName.SENDER_EMAIL) return false
        val isEmail = Patterns.EMAIL_ADDRESS.matcher(value).matches()
        if (isEmail) return false
        return true
    }

    /**
     * A null value is invalid for any name. For the three phone names, a null or empty pattern
     * accepts any text, and otherwise the whole value must match, because matches() needs a full
     * match. The pattern is compiled on every call, and a malformed pattern string throws
     * PatternSyntaxException.
     */
    fun isInvalidPhone(name: TextDataModelName, value: String?, phoneRegular: String?): Boolean {
        if (value == null) return true
        if ((name == TextDataModelName.SENDER_PHONE_NUMBER || name == TextDataModelName.RECIPIENT_PHONE_NUMBER || name == TextDataModelName.CLIENT_PHONE)) {
            if (!phoneRegular.isNullOrEmpty()) {
                if (!Pattern.compile(phoneRegular).matcher(value).matches()) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Each name in the table gets its own error string; every other name falls back to its
     * hintResId, so the field's hint text is shown as the error.
     */
    private fun getErrorText(name: TextDataModelName): String {
        return getStringOrEmpty(when (name) {
            TextDataModelName.SENDER_EMAIL -> R.string.error_empty_sender_email
            TextDataModelName.SENDER_NAME -> R.string.error_empty_sender_name
            TextDataModelName.SENDER_PHONE_NUMBER -> R.string.error_incorrect_sender_phone
            TextDataModelName.RECIPIENT_NAME -> R.string.error_empty_recipient_name
            TextDataModelName.RECIPIENT_PHONE_NUMBER -> R.string.error_incorrect_recipient_phone
            TextDataModelName.GREETING_CARD -> R.string.error_empty_greeting_card
            TextDataModelName.HOME -> R.string.error_empty_home
            TextDataModelName.STREET -> R.string.error_empty_street
            TextDataModelName.HOUSING -> R.string.error_empty_housing
            TextDataModelName.ENTRANCE -> R.string.error_empty_entrance
            TextDataModelName.ENTRANCE_CODE -> R.string.error_empty_entrance_code
            TextDataModelName.FLOOR -> R.string.error_empty_floor
            TextDataModelName.APARTMENT -> R.string.error_empty_apartment
            TextDataModelName.PRE_ORDER_DELIVER_TO,
            TextDataModelName.PRE_ORDER_PREPARE_FOR -> R.string.error_empty_delivery_to
            TextDataModelName.PERSONS -> R.string.error_empty_persons
            TextDataModelName.CHANGE -> R.string.error_empty_change
            TextDataModelName.DISCOUNT -> R.string.error_empty_discount
            TextDataModelName.COMMENT -> R.string.error_empty_comment
            TextDataModelName.PAYMENT_TYPE -> R.string.error_empty_payment_type
            TextDataModelName.ZIP_CODE -> R.string.error_empty_zip_code
            /* Кандидат */
            TextDataModelName.CANDIDATE_PHONE -> R.string.new_candidate_error_phone
            TextDataModelName.CANDIDATE_NAME -> R.string.new_candidate_error_name
            TextDataModelName.CANDIDATE_BIRTHDAY -> R.string.auth_error_birthday
            TextDataModelName.CANDIDATE_GENDER -> R.string.auth_error_empty_gender
            TextDataModelName.CANDIDATE_EDUCATION -> R.string.new_candidate_error_education
            /* Аутентификация */
            TextDataModelName.CLIENT_NAME -> R.string.auth_error_empty_name
            TextDataModelName.CLIENT_BIRTHDAY -> R.string.auth_error_birthday
            TextDataModelName.CLIENT_PHONE -> R.string.error_incorrect_phone
            TextDataModelName.CLIENT_GENDER -> R.string.auth_error_empty_gender
            TextDataModelName.CLIENT_CAPTCHA -> R.string.auth_error_captcha
            else -> name.hintResId
        })
    }

    /**
     * Lists the same three names that get TYPE_TEXT_FLAG_MULTI_LINE in getInputType's name table,
     * so the two must be changed together.
     */
    fun isMultiline(name: TextDataModelName): Boolean {
        return when (name) {
            TextDataModelName.GREETING_CARD,
            TextDataModelName.COMMENT,
            TextDataModelName.CANDIDATE_MESSAGE -> true

            else -> false
        }
    }

    /**
     * If the user already holds a recipient number, that number's stored format id is returned,
     * even when it is null; otherwise the location's default format is used.
     */
    fun getRecipientPhoneFormat(user: User): String? {
        return if (user.getData(TextDataModelName.RECIPIENT_PHONE_NUMBER).isNullOrEmpty()) {
            LocationPrefs.getPhoneFormatId()
        } else user.recipientPhoneFormatId
    }

    /**
     * Priority order: format of the user's own sender number, then the saved client's phone
     * format, then the location default.
     */
    fun getSenderPhoneFormat(user: User): String? {
        return when {
            !user.getData(TextDataModelName.SENDER_PHONE_NUMBER).isNullOrEmpty() -> {
                user.senderPhoneFormatId
            }

            // A client whose phone number is set can still have a null formatId, and that null is
            // returned as is.
            !UserPrefs.getClient()?.phone?.number.isNullOrEmpty() -> {
                UserPrefs.getClient()?.phone?.formatId
            }

            else -> {
                LocationPrefs.getPhoneFormatId()
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    fun getAutofillHint(model: FormField): String? {
        // The AUTOFILL_HINT_* constants exist only from Android O (API 26), so older devices get
        // no hint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        // The declared data type wins over the name: any EMAIL- or PHONE-typed field gets that
        // hint, whatever its name.
        when (model.textDataType()) {
            TextDataType.EMAIL -> return AUTOFILL_HINT_EMAIL_ADDRESS
            TextDataType.PHONE -> return AUTOFILL_HINT_PHONE
            else -> {}
        }
        return when (model.modelName) {
            TextDataModelName.SENDER_NAME -> AUTOFILL_HINT_NAME
            TextDataModelName.RECIPIENT_NAME -> AUTOFILL_HINT_NAME
            TextDataModelName.SENDER_EMAIL -> AUTOFILL_HINT_EMAIL_ADDRESS
            TextDataModelName.SENDER_PHONE_NUMBER -> AUTOFILL_HINT_PHONE
            TextDataModelName.RECIPIENT_PHONE_NUMBER -> AUTOFILL_HINT_PHONE
            else -> null
        }
    }

    /**
     * The type branch returns first, so the name table below applies only when textDataType() is
     * none of the four listed types. For example, a COMMENT field typed STRING gets plain text
     * with no multi-line or capitalisation flags.
     */
    fun getInputType(model: FormField): Int {
        when (model.textDataType()) {
            TextDataType.EMAIL -> return InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TextDataType.PHONE -> return InputType.TYPE_CLASS_PHONE
            TextDataType.INTEGER -> return InputType.TYPE_CLASS_NUMBER
            TextDataType.STRING -> return InputType.TYPE_CLASS_TEXT
            else -> {}
        }
        return when (model.modelName) {
            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME,
            TextDataModelName.CANDIDATE_NAME,
            TextDataModelName.STREET,
            TextDataModelName.ADDRESS_LINE_1,
            TextDataModelName.ADDRESS_LINE_2 -> TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_CAP_SENTENCES
            // All four phone names get the phone keypad, although only three of them are
            // format-checked in isInvalidPhone.
            TextDataModelName.SENDER_PHONE_NUMBER,
            TextDataModelName.RECIPIENT_PHONE_NUMBER,
            TextDataModelName.CANDIDATE_PHONE,
            TextDataModelName.CLIENT_PHONE -> TYPE_CLASS_PHONE
            TextDataModelName.SENDER_EMAIL,
            TextDataModelName.CANDIDATE_EMAIL -> TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TextDataModelName.GREETING_CARD,
            TextDataModelName.CANDIDATE_MESSAGE,
            TextDataModelName.COMMENT -> TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_MULTI_LINE or TYPE_TEXT_FLAG_CAP_SENTENCES
            // CLIENT_BIRTHDAY and the chain id also get a numeric keyboard, so only digits can be
            // typed through it.
            TextDataModelName.ENTRANCE,
            TextDataModelName.FLOOR,
            TextDataModelName.APARTMENT,
            TextDataModelName.CHANGE,
            TextDataModelName.PERSONS,
            TextDataModelName.ZIP_CODE,
            TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN,
            TextDataModelName.CLIENT_BIRTHDAY -> TYPE_CLASS_NUMBER
            else -> TYPE_CLASS_TEXT
        }
    }

    /**
     * Maps a field name to its leading icon drawable; any unlisted name gets the map pin icon.
     */
    fun getIconRes(textData: TextDataModelName): Int {
        return when (textData) {
            TextDataModelName.SENDER_EMAIL,
            TextDataModelName.CANDIDATE_EMAIL -> R.drawable.ic_email

            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME,
            TextDataModelName.CANDIDATE_NAME,
            TextDataModelName.CLIENT_NAME,
            TextDataModelName.ADDRESS_NAME -> R.drawable.ic_name

            TextDataModelName.GREETING_CARD -> R.drawable.ic_postcard
            TextDataModelName.COMMENT, TextDataModelName.CANDIDATE_MESSAGE -> R.drawable.ic_comment
            TextDataModelName.DISCOUNT, TextDataModelName.CLIENT_CARD -> R.drawable.ic_credit_card

            TextDataModelName.SENDER_PHONE_NUMBER,
            TextDataModelName.CANDIDATE_PHONE,
            TextDataModelName.CLIENT_PHONE,
            TextDataModelName.RECIPIENT_PHONE_NUMBER,
            TextDataModelName.NOT_CALL_BACK -> R.drawable.ic_telephone

            TextDataModelName.FLOOR -> R.drawable.ic_floor
            TextDataModelName.APARTMENT -> R.drawable.ic_apartment
            TextDataModelName.CHANGE -> R.drawable.ic_change
            TextDataModelName.PERSONS,
            TextDataModelName.VACANCY_COUNT -> R.drawable.ic_person
            TextDataModelName.ENTRANCE_CODE,
            TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN -> R.drawable.ic_code

            /* Время */
            TextDataModelName.PRE_ORDER_DELIVER_TO,
            TextDataModelName.PRE_ORDER_PREPARE_FOR,
            TextDataModelName.ORDER_TIME,
            TextDataModelName.CLIENT_BIRTHDAY,
            TextDataModelName.CANDIDATE_BIRTHDAY -> R.drawable.ic_calendar
            TextDataModelName.COUNTRY,
            TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY -> R.drawable.ic_country
            TextDataModelName.CITY -> R.drawable.ic_city
            TextDataModelName.CLIENT_GENDER,
            TextDataModelName.CANDIDATE_GENDER -> R.drawable.ic_heterosexual_symbols
            TextDataModelName.CLIENT_REFERRAL_CODE -> R.drawable.ic_handshake
            TextDataModelName.CLIENT_CAPTCHA,
            TextDataModelName.VACANCY_NAME,
            TextDataModelName.DEVELOPER_TEST_SERVER -> R.drawable.ic_vacancy_title
            TextDataModelName.SELECT_ADDRESS,
            TextDataModelName.CLIENT_ADDRESSES -> R.drawable.ic_house
            TextDataModelName.ADDRESS_DISTRICT,
            TextDataModelName.SELECT_LOCATION,
            TextDataModelName.PICKUP -> R.drawable.ic_map
            TextDataModelName.PAYMENT_TYPE,
            TextDataModelName.ORDER_TOTAL -> R.drawable.ic_wallet
            TextDataModelName.CONTACTLESS_SERVICE -> R.drawable.ic_contactless_service
            TextDataModelName.CUTLERY -> R.drawable.ic_cutlery
            TextDataModelName.ORDER_NUMBER -> R.drawable.ic_number
            // Read from SettingsPrefs on every call, so the ORDER_STATUS icon follows the current
            // field-of-activity setting.
            TextDataModelName.ORDER_STATUS -> SettingsPrefs.fieldOfActivity.getFilledIconRes()
            TextDataModelName.ORDER_DISCOUNT,
            TextDataModelName.ORDER_DISCOUNT_PICKUP,
            TextDataModelName.ORDER_OFFERS,
            TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU,
            TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES -> R.drawable.ic_discount
            TextDataModelName.ORDER_DELIVERY_PRICE -> R.drawable.ic_truck_filled
            TextDataModelName.ORDER_BONUSES_ACCRUAL,
            TextDataModelName.ORDER_BONUSES_WITHDRAW,
            TextDataModelName.CLIENT_BALANCE_BONUSES,
            TextDataModelName.VACANCY_SALARY -> R.drawable.ic_bonuses
            TextDataModelName.ORDER_HISTORY_PAYMENT_TYPE -> R.drawable.ic_payment_method
            TextDataModelName.ORDER_HISTORY_PAY_STATUS -> R.drawable.ic_prepayment_vertical
            TextDataModelName.CLIENT_USER_ID -> R.drawable.ic_identification
            TextDataModelName.SETTINGS_THEME -> R.drawable.ic_theme
            /* Вакансии */
            TextDataModelName.CANDIDATE_EDUCATION -> R.drawable.ic_vacancy_education
            TextDataModelName.VACANCY_DESCRIPTION -> R.drawable.ic_vacancy_description
            TextDataModelName.VACANCY_CAUSE -> R.drawable.ic_vacancy_cause
            TextDataModelName.VACANCY_REQUIREMENTS -> R.drawable.ic_vacancy_requirements
            TextDataModelName.VACANCY_DUTIES -> R.drawable.ic_vacancy_duties
            TextDataModelName.VACANCY_CONDITIONS,
            TextDataModelName.DEVELOPER_SETTINGS_REGISTRATION_CODE -> R.drawable.ic_vacancy_conditions
            TextDataModelName.DEVELOPER_SYSTEM_SETTINGS -> R.drawable.ic_settings
            TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> R.drawable.ic_flower_coffee
            TextDataModelName.DEVELOPER_SETTINGS_THEME -> R.drawable.ic_brush
            TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE,
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
            TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR,
            TextDataModelName.DEVELOPER_SETTINGS_IMAGE_RATIO,
            TextDataModelName.DEVELOPER_SETTINGS_ITEMS_IN_TWO_COLUMNS,
            TextDataModelName.DEVELOPER_SETTINGS_HORIZONTAL_CATEGORIES -> R.drawable.ic_template

            else -> R.drawable.ic_mappin
        }
    }

    /**
     * Upper-cases with Locale.US so that device locales with special case rules, such as Turkish
     * dotted and dotless i, still produce enum constant names. Any name with no matching constant
     * throws, and the catch turns that into null.
     */
    fun toModelName(textData: TextData): TextDataModelName? {
        return try {
            TextDataModelName.valueOf(textData.name.uppercase(Locale.US))
        } catch (ignore: Exception) {
            null
        }
    }

    /**
     * When originalUser is given it is changed in place and returned; otherwise a new User is
     * made. Every field is written, empty text included, so previously stored values are
     * overwritten.
     */
    fun applyValuesToUser(
        originalUser: User?,
        currValues: Map<FormField, TextFieldValue>
    ): User {
        val user = originalUser ?: User()
        for ((model, view) in currValues) {
            user.setData(model.modelName, view.textValue)
        }

        return user
    }

    /**
     * Only the contactless, cutlery and no-callback fields have their checkbox set from
     * SettingsPrefs; the views of all other fields are left untouched.
     */
    fun updateCheckboxes(currValues: Map<FormField, TextFieldValue>) {
        for ((model, view) in currValues) {
            val value = when (model.modelName) {
                TextDataModelName.CONTACTLESS_SERVICE -> SettingsPrefs.isContactlessServiceChecked()
                TextDataModelName.CUTLERY -> SettingsPrefs.isCutleryChecked()
                TextDataModelName.NOT_CALL_BACK -> SettingsPrefs.isNotCallBackChecked()
                else -> null
            }
            if (value != null) {
                view.setCheckbox(value)
            }
        }
    }

    fun fillFromUser(currValues: Map<FormField, TextFieldValue>, user: User) {
        for ((model, view) in currValues) {
            // Reads the user's stored value for this field. Any non-null value, even an empty
            // string, is later written into the view.
            var value = user.getData(model.modelName)

            // Only sender name and sender phone fall back to the saved client. If no client is
            // saved, value stays null or empty, and a null value leaves the view's current text in
            // place.
            if (model.modelName == TextDataModelName.SENDER_NAME && value.isNullOrEmpty()) {
                value = UserPrefs.getClient()?.name
            }

            if (model.modelName == TextDataModelName.SENDER_PHONE_NUMBER) {
                if (value.isNullOrEmpty()) {
                    value = UserPrefs.getClient()?.phone?.number
                }
            }

            if (value != null) {
                view.setText(value)
            }
        }
    }
}
