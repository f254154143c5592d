package app.form

import app.input.InputViewType
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName

/**
 * Поле формы: имя, заголовок, вид поля, обязательность и формат телефона
 */
interface FormField {

    val modelName: TextDataModelName

    val title: String

    val inputViewType: InputViewType

    val phoneFormatId: String?

    /** Текст, которым поле заполняется при показе */
    val message: String?
        get() = null

    fun setPhoneFormatId(id: String?): Boolean

    fun forcePhoneMask(): Boolean

    fun requiredModel(): Boolean

    /**
     * By default the background is opaque and no spinner item is preselected. Fields override
     * these as needed.
     */
    fun transparentBackground(): Boolean = false

    fun selectSpinnerFirstItem(): Boolean = false

    /** Тип значения поля с сервера, если поле пришло в настройках */
    fun textDataType(): TextDataType? = null
}
