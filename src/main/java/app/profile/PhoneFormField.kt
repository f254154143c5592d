/*
 * A form field for phone numbers that always forces a phone mask and remembers the chosen phone
 * format id. Its title is read from the model name's hint resource, and it is required only when
 * created with required set to true.
 */
package app.profile

import app.form.FormField
import app.input.InputViewType
import app.util.getStringOrEmpty
import com.foodsoul.data.dto.textdata.TextDataModelName

class PhoneFormField(
    override val modelName: TextDataModelName,
    override val message: String?,
    override val inputViewType: InputViewType = InputViewType.TEXT,
    private val required: Boolean = false
) : FormField {

    private var currentPhoneFormatId: String? = null

    override val phoneFormatId: String?
        get() = currentPhoneFormatId

    /**
     * Any id, null included, is stored and success is always reported.
     */
    override fun setPhoneFormatId(id: String?): Boolean {
        currentPhoneFormatId = id
        return true
    }

    override fun forcePhoneMask(): Boolean = true

    override val title: String
        get() = getStringOrEmpty(modelName.hintResId)

    override fun requiredModel(): Boolean = required
}
