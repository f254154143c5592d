/*
 * Describes one form input by its constructor flags, exposed through the FormField interface, plus
 * one mutable value, the phone format id. The background is reported as transparent whatever the
 * arguments are. Equality and hashing cover the six constructor values but not the phone format
 * id, so two models with different ids still compare equal.
 */
package app.form.field

import app.form.FormField
import app.input.InputViewType
import com.foodsoul.data.dto.textdata.TextDataModelName

/**
 * Form field
 */
class FormFieldModel(
    override val modelName: TextDataModelName,
    override val title: String,
    private val phoneMaskEnabled: Boolean = true,
    override val inputViewType: InputViewType = InputViewType.EDIT,
    private val requiredField: Boolean = true,
    private val spinnerFirstItemSelected: Boolean = false
) : FormField {

    override fun forcePhoneMask(): Boolean = phoneMaskEnabled

    override fun requiredModel(): Boolean = requiredField

    override fun transparentBackground(): Boolean = true

    override fun selectSpinnerFirstItem(): Boolean = spinnerFirstItemSelected

    /**
     * Starts as null and is written only by setPhoneFormatId.
     */
    private var phoneFormatIdValue: String? = null
    override val phoneFormatId: String?
        get() = phoneFormatIdValue

    /**
     * Stores any id, including null, and always returns true.
     */
    override fun setPhoneFormatId(id: String?): Boolean {
        phoneFormatIdValue = id
        return true
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormFieldModel) return false

        if (modelName != other.modelName) return false
        if (title != other.title) return false
        if (phoneMaskEnabled != other.phoneMaskEnabled) return false
        if (inputViewType != other.inputViewType) return false
        if (requiredField != other.requiredField) return false
        if (spinnerFirstItemSelected != other.spinnerFirstItemSelected) return false

        return true
    }

    /**
     * Uses the same fields as equals, with 31 as the multiplier and booleans as 1 or 0, so equal
     * models give equal hashes.
     */
    override fun hashCode(): Int {
        var result = modelName.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (if (phoneMaskEnabled) 1 else 0)
        result = 31 * result + inputViewType.hashCode()
        result = 31 * result + (if (requiredField) 1 else 0)
        result = 31 * result + (if (spinnerFirstItemSelected) 1 else 0)
        return result
    }


    override fun toString(): String {
        // The labels use the interface method names (forcePhoneMask, required,
        // selectSpinnerFirstItem) rather than the field names.
        return "FormFieldModel(modelName=$modelName, title=$title, forcePhoneMask=$phoneMaskEnabled, inputViewType=$inputViewType, required=$requiredField, selectSpinnerFirstItem=$spinnerFirstItemSelected)"
    }
}
