/*
 * Checks `PhoneMaskWatcher` on a real `EditText` it listens to. The placeholders of `MASK` are
 * filled from typed or set digits, and the raw number is read back with `getUnmaskedText`. `type`
 * inserts one character at a time at the cursor, so the watcher reacts to each keystroke as in
 * typing. The static `applyMask` is checked on its own.
 */
package phonemask

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneMaskWatcherTest {

    private val field = EditText(RuntimeEnvironment.getApplication())
    /**
     * Kept for its methods and also registered as the field's text listener.
     */
    private val watcher = PhoneMaskWatcher(MASK, field).also { field.addTextChangedListener(it) }

    private fun type(text: String) = text.forEach { field.text.insert(field.selectionStart, it.toString()) }

    @Test
    fun typedDigitsFillThePlaceholdersAfterTheCountryCode() {
        field.requestFocus()
        // Focusing an empty field shows the whole mask.
        assertEquals(MASK, field.text.toString())

        type("999a12")
        // The letter is dropped; the digits fill the placeholders in order: 999, then 12.
        assertEquals("+7(999)12_-__-__", field.text.toString())
        type("34567")
        assertEquals("+7(999)123-45-67", field.text.toString())
        // The raw number is the country code followed by the ten digits, without the mask's
        // symbols.
        assertEquals("+79991234567", watcher.getUnmaskedText())
    }

    @Test
    fun erasingTheLastDigitFreesItsPlaceholder() {
        field.requestFocus()
        type("9991234567")
        field.text.delete(field.length() - 1, field.length())

        // The deleted digit's place shows "_" again.
        assertEquals("+7(999)123-45-6_", field.text.toString())
        // The freed place is gone from the raw number too.
        assertEquals("+7999123456", watcher.getUnmaskedText())
    }

    @Test
    fun aNumberLongerThanTheMaskKeepsItsLastDigits() {
        // Eleven digits for ten placeholders: the last ten are kept, so the leading 8 is dropped.
        watcher.setPhone("8 (999) 123-45-67")
        assertEquals("+7(999)123-45-67", field.text.toString())

        watcher.reset()
        // After `reset`, the field shows the bare mask and the raw number is empty.
        assertEquals(MASK, field.text.toString())
        assertEquals("", watcher.getUnmaskedText())
    }

    @Test
    fun aNumberSetAfterTheUntouchedFieldLostFocusIsShown() {
        field.requestFocus()
        field.clearFocus()
        // An untouched field loses the mask when focus leaves.
        assertEquals("", field.text.toString())

        watcher.setPhone("9991234567")
        // Setting a number still fills the mask afterwards, even without focus.
        assertEquals("+7(999)123-45-67", field.text.toString())
    }

    @Test
    fun applyMaskNeedsADigitForEveryPlaceholder() {
        assertEquals("+7(999)123-45-67", PhoneMaskWatcher.applyMask("89991234567", MASK))
        // Five digits cannot fill the mask, so the input comes back as it was.
        assertEquals("12345", PhoneMaskWatcher.applyMask("12345", MASK))
        // With no mask, the input is returned unchanged.
        assertEquals("89991234567", PhoneMaskWatcher.applyMask("89991234567", null))
    }

    companion object {
        private const val MASK = "+7(___)___-__-__"
    }
}
