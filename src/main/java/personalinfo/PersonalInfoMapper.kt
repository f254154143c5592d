/*
 * Turns form fields described by the server into personal-info models, giving each one a hint, a
 * prefilled value and an input widget kind. Hints and values for the location and address fields
 * come from the saved city, district and user address, so each model reflects those preferences at
 * the moment createModel is called. Fields with no recognised model name are dropped by returning
 * null.
 */
package personalinfo

import app.prefs.LocationPrefs
import app.prefs.UserPrefs
import app.form.TextFieldValidator
import app.input.InputViewType
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.personal.PersonalInfoModel
import com.foodsoul.data.dto.textdata.TextDataModelName
import java.util.Locale
import ru.FoodSoul.KrasnodarNet.R

object PersonalInfoMapper {

        /**
         * The validator is created on first use and then shared by every createModel call.
         */
        private val helperLazy = lazy { TextFieldValidator() }

        private val helper get() = helperLazy.value

        fun createModel(textData: TextData): PersonalInfoModel? {
            // Returns null when the validator gives no model name for this field, so callers must
            // skip it.
            val name = helper.toModelName(textData) ?: return null
            val group = textData.group
            val required = textData.required
            val length = textData.length
            val hint = getHint(name)
            val type = getEditorType(textData, name)
            val value = getFieldValue(name)
            val fieldType = textData.type

            return PersonalInfoModel(name, group, required, length, hint, value, type, fieldType)
        }

        private fun getHint(name: TextDataModelName): String {
            fun getCityName() = LocationPrefs.getSelectedCity()?.name?.let {
                "${getStringOrEmpty(R.string.personal_info_city)} $it"
            } ?: ""

            // Falls back to the choose-address prompt when the saved address has no name.
            fun getAddressName() = UserPrefs.getUser().address.let { address ->
                address.name ?: getStringOrEmpty(R.string.personal_info_select_chose_address)
            }

            return when (name) {
                TextDataModelName.SELECT_LOCATION -> getCityName()
                TextDataModelName.SELECT_ADDRESS -> getAddressName()
                else -> getStringOrEmpty(name.hintResId)
            }
        }

        private fun getFieldValue(name: TextDataModelName): String {
            val address = UserPrefs.getUser().address

            // The district label is kept even when no district is selected, because a null name
            // becomes an empty string.
            fun getDistrictName() = "${getStringOrEmpty(R.string.personal_info_district)} " +
                LocationPrefs.getSelectedDistrict()?.name.orEmpty()

            // An incomplete address shows no value, which leaves the field empty.
            fun getAddress() = if (address.isComplete()) address.addressString.uppercase(Locale.US)
                else ""

            return when (name) {
                TextDataModelName.SELECT_LOCATION -> getDistrictName()
                TextDataModelName.SELECT_ADDRESS -> getAddress()
                else -> ""
            }
        }


        private fun getEditorType(data: TextData, name: TextDataModelName): InputViewType {
            val type = data.type
            // A type declared by the server decides the widget first. The model name matters only
            // when the type is null.
            return if (type != null) {
                when (type) {
                    TextDataType.STRING,
                    TextDataType.INTEGER,
                    TextDataType.PHONE,
                    TextDataType.EMAIL,
                    -> InputViewType.EDIT
                    TextDataType.BOOLEAN -> InputViewType.CHECKBOX
                }
            } else {
                when(name) {
                    // A city with two or more districts gets a clickable picker. Zero or one
                    // district, or no selected city, shows plain text.
                    TextDataModelName.SELECT_LOCATION ->
                        if ((LocationPrefs.getSelectedCity()?.districts?.size ?: 0) > 1) InputViewType.CLICK
                        else InputViewType.TEXT
                    TextDataModelName.SELECT_ADDRESS -> InputViewType.CLICK_NEW
                    TextDataModelName.PRE_ORDER_DELIVER_TO,
                    TextDataModelName.PRE_ORDER_PREPARE_FOR,
                    TextDataModelName.PICKUP -> InputViewType.CLICK
                    TextDataModelName.ADDRESS_TYPE,
                    TextDataModelName.ADDRESS_DISTRICT,
                    TextDataModelName.PAYMENT_TYPE -> InputViewType.SPINNER
                    else -> InputViewType.EDIT
                }
            }
        }
    }
