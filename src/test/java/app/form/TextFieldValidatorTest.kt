/*
 * Checks TextFieldValidator on single-field forms and on a form with a sender phone and a
 * recipient phone. Required fields must be non-blank, email and phone must be well formed, and
 * phones are matched against the regular expression passed in. Server field names are also mapped
 * to form field names, and an unknown name gives null.
 */
package app.form

import app.form.field.FormFieldModel
import app.input.InputViewType
import app.sheet.TextFieldValue
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.textdata.TextDataModelName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextFieldValidatorTest {

    private val validator = TextFieldValidator()

    /**
     * Field value stub: only the text matters, and the setters do nothing.
     */
    private class Value(override val textValue: String) : TextFieldValue {
        override fun setText(text: String?) = Unit
        override fun setCheckbox(checked: Boolean) = Unit
    }

    private fun field(name: TextDataModelName, required: Boolean) =
        FormFieldModel(name, "", inputViewType = InputViewType.EDIT, requiredField = required)

    /**
     * Returns null for a valid form and a non-null error otherwise. The phone pattern defaults to
     * ten digits.
     */
    private fun check(name: TextDataModelName, required: Boolean, value: String, phoneRegular: String? = PHONE) =
        validator.validateAll(mapOf(field(name, required) to Value(value)), phoneRegular)

    @Test
    fun requiredFieldsMustBeFilledAndWellFormed() {
        // Whitespace alone does not count as filled in.
        assertNotNull(check(TextDataModelName.SENDER_NAME, true, "  "))
        assertNull(check(TextDataModelName.SENDER_NAME, true, "Анна"))
        assertNull(check(TextDataModelName.COMMENT, false, ""))

        assertNotNull(check(TextDataModelName.SENDER_EMAIL, true, "anna@"))
        assertNull(check(TextDataModelName.SENDER_EMAIL, true, "anna@example.com"))

        assertNotNull(check(TextDataModelName.SENDER_PHONE_NUMBER, true, "918123"))
        assertNull(check(TextDataModelName.SENDER_PHONE_NUMBER, true, "9181234567"))
        // With no phone pattern, a six-digit number passes.
        assertNull(check(TextDataModelName.SENDER_PHONE_NUMBER, true, "918123", phoneRegular = null))
    }

    @Test
    fun recipientPhoneIsCheckedOnlyWhenGivenAndByItsOwnFormat() {
        val recipient = field(TextDataModelName.RECIPIENT_PHONE_NUMBER, false)
        val sender = field(TextDataModelName.SENDER_PHONE_NUMBER, true)

        // The recipient pattern is nine digits. An empty optional recipient passes, a ten-digit
        // recipient fails, and a nine-digit one passes, so the recipient is not checked against
        // the sender's ten-digit pattern.
        assertNull(validator.validateAllWithPhones(mapOf(sender to Value("9181234567"), recipient to Value("")), PHONE, "\\d{9}"))
        assertNotNull(validator.validateAllWithPhones(mapOf(sender to Value("9181234567"), recipient to Value("9181234567")), PHONE, "\\d{9}"))
        assertNull(validator.validateAllWithPhones(mapOf(sender to Value("9181234567"), recipient to Value("291234567")), PHONE, "\\d{9}"))
    }

    @Test
    fun serverFieldNamesMapToFormFields() {
        assertEquals(TextDataModelName.SENDER_PHONE_NUMBER, validator.toModelName(TextData("sender_phone_number")))
        assertNull(validator.toModelName(TextData("favourite_colour")))
    }

    private companion object {
        const val PHONE = "\\d{10}"
    }
}
