/*
 * Keeps an EditText shaped like a mask in which each '_' is a digit slot and everything else is
 * fixed text. The fixed text is the part before '(' plus the separators in the companion list. On
 * every edit, onTextChanged runs three steps against the watcher's own copy of the text:
 * clearBefore blanks the removed slots, shiftLeft packs the remaining digits to the left, and
 * fillDigits writes the typed digits in. Each write goes through setTextAndSelection, which raises
 * suppressWatch so the watcher ignores its own setText. Focus changes show the bare mask on entry
 * and empty the field on exit if no digit was entered.
 */
package phonemask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.util.addOnFocusChangeListener
import java.lang.ref.WeakReference

/**
 * Phone mask
 *
 * mask: "+7(___)___-__-__"
 */
class PhoneMaskWatcher(private val mask: String, editText: EditText) : TextWatcher {
    /**
     * Raised only while setTextAndSelection writes to the view, so the onTextChanged call that the
     * write itself triggers returns at once.
     */
    private var suppressWatch = false
    private val openParen = '('
    /**
     * Every view call goes through get() and is skipped once the EditText has been collected.
     */
    private val editTextRef = WeakReference(editText)
    /**
     * The watcher's copy of the shown text, changed only by setTextAndSelection and shiftLeft.
     * During onTextChanged it still holds the text as it was before the user's edit, and that edit
     * is then overwritten.
     */
    private var currentText = mask

    init {
        editText.addOnFocusChangeListener({ _, hasFocus -> handleFocus(hasFocus) }, true)
        editText.maxEms = mask.length
        editText.isSingleLine = true
    }

    // everything before the opening parenthesis, or empty if the mask has none
    private val prefix = mask.indexOfFirst { it == openParen }.let { index ->
        if (index < 0) "" else mask.substring(0, index)
    }
    /**
     * Number of digit slots; 10 for "+7(___)___-__-__".
     */
    private val digitCount = mask.count { it == '_' }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (suppressWatch) return

        // Edits inside the prefix are treated as edits at its end; with prefix "+7", start 0
        // becomes 2.
        val insertionPos = if (start < prefix.length) prefix.length else start
        // Removed positions are taken from the mask and currentText, not from s; when before is 0
        // the loop in clearBefore covers no index.
        if (before >= 0) clearBefore(insertionPos, before)

        // move the remaining digits left into the freed placeholders
        shiftLeft(insertionPos, allowLastToLeft = true)

        // Only the inserted characters are read from s, and any non-digits among them are dropped.
        val fullInputText = s.substring(start until start + count)
        val newDigitsArray = fullInputText.filter { isDigit(it) }.toCharArray()

        fillDigits(newDigitsArray, insertionPos)
    }

    override fun afterTextChanged(s: Editable?) {}

    /**
     * Puts the bare mask back and sets the cursor on its first slot.
     */
    fun reset() {
        setTextAndSelection(mask)
        moveCursorForward()
    }

    fun getUnmaskedText(): String {
        // An untouched mask counts as no input.
        if (currentText == mask)
            return ""

        // '+' is not a separator, so prefix characters survive: "+7(912)345-67-89" gives
        // "+79123456789", and "+7(91_)..." gives "+791".
        return currentText.filter { ch -> !isSeparator(ch) && ch != '_' }
    }

    private fun clearBefore(startPosition: Int, removedChars: Int) {
        // Last removed index; the loop walks the removed range from right to left.
        var lastDigitIndex = (startPosition + removedChars - 1)
        var nearestDigit = lastDigitIndex

        for (digitIndex in lastDigitIndex downTo startPosition) {
            val maskChar = mask.getOrNull(digitIndex)

            if (maskChar != null) {
                nearestDigit = digitIndex
                // '_' is not a digit, so slots enter this scan too and stop on themselves, while a
                // separator such as ')' at 6 stops on the slot at 5.
                if (!isDigit(maskChar)) {
                    // a removed separator clears the nearest digit or placeholder on its left,
                    // unless the opening parenthesis comes first
                    for (scanIndex in digitIndex downTo 0) {
                        val scanChar = mask[scanIndex]

                        // Deleting '(' restores the previous text with the cursor just after '('
                        // and clears nothing.
                        if (scanChar == openParen) {
                            setTextAndSelection(currentText, start = digitIndex + 1)
                            return
                        }
                        if (isDigit(scanChar) || scanChar == '_') {
                            nearestDigit = scanIndex
                            break
                        }
                    }
                }

                // Each removed position is written to the view separately; deleting ')' in
                // "+7(912)..." turns index 5 into '_'.
                val a = currentText.toCharArray()
                a[nearestDigit] = '_'

                setTextAndSelection(String(a))
            }
            if (digitIndex == startPosition) {
                lastDigitIndex = nearestDigit
                break
            }
        }
        // Puts the cursor on the nearest slot at or before the leftmost cleared position.
        moveCursorBack(lastDigitIndex)
    }

    private fun shiftLeft(shiftPos: Int, allowLastToLeft: Boolean) {
        // Each pass moves the first digit found after the first '_' into that '_'; the loop ends
        // when no '_' remains or no digit follows one. Separators never move.
        mainLoop@ while (true) {
            val digitIndexes = prefix.length..currentText.lastIndex
            var nearestDigitBeforeDash = -1
            //find '_' direction ->
            var placeholder = ' '
            for (i in digitIndexes) {
                if (currentText.getOrNull(i) == '_') {
                    nearestDigitBeforeDash = i
                    placeholder = '_'
                    break
                }
            }

            if (nearestDigitBeforeDash < 0)
                break@mainLoop

            var nearestDigitAfterDash = -1
            var digit = ' '

            digitIndexes@ for (digitIndex in nearestDigitBeforeDash..currentText.lastIndex) {
                val ch = currentText.getOrNull(digitIndex)
                if (ch == null || !isDigit(ch))
                    continue@digitIndexes

                nearestDigitAfterDash = digitIndex
                digit = ch
                break@digitIndexes
            }

            if (nearestDigitAfterDash < 0)
                break@mainLoop

            //when move left - replace symbol (dash to digit / digit to dash)
            val array = currentText.toCharArray()

            // Swap: "+7(9_1)..." becomes "+7(91_)...".
            array[nearestDigitBeforeDash] = digit
            array[nearestDigitAfterDash] = placeholder

            currentText = String(array)
        }

        setTextAndSelection(currentText)
        // The cursor goes to the nearest '_' or digit at or before shiftPos.
        if (allowLastToLeft) {
            moveCursorBack(shiftPos, true)
        } else {
            setSelectionInternal(shiftPos + 1)
        }
    }

    private fun isSeparator(ch: Char) = separators.contains(ch)

    /**
     * @param newDigitsArray typed characters, only digits are used
     * @param insertPosition position in the mask to insert from
     */
    private fun fillDigits(
        newDigitsArray: CharArray?,
        insertPosition: Int
    ) {
        if (newDigitsArray == null) return

        val digitsToRead = newDigitsArray.filter { isDigit(it) }
        if (digitsToRead.isEmpty()) return

        // drop from head
        val shrinkedText = if (digitsToRead.size > digitCount) {
            // Keeps the last digits: pasting "89123456789" (11 digits) into 10 slots keeps
            // "9123456789".
            digitsToRead.subList(digitsToRead.size - digitCount, digitsToRead.size)
        } else {
            digitsToRead
        }

        // the field is emptied when it loses focus untouched: the digits go into the mask again
        val finalArray = currentText.ifEmpty { mask }.toCharArray()
        var nextDigitPosition = insertPosition

        // start from the first empty placeholder before the insertion position
        for (position in prefix.length until nextDigitPosition) {
            if (finalArray[position] == '_') {
                nextDigitPosition = position
                break
            }
        }

        // the new digits have to fit into the placeholders up to the end of the mask
        var lastFitPosition = mask.lastIndex
        var digitsLeft = shrinkedText.size
        // Walks back from the end until shrinkedText.size slots are counted; for 3 digits in the
        // sample mask it stops at 12, leaving slots 12, 14 and 15.
        while (digitsLeft > 0 && lastFitPosition > prefix.length) {
            if (mask[lastFitPosition] == '_') {
                digitsLeft--
            }
            if (digitsLeft != 0) {
                lastFitPosition--
            }
        }
        if (lastFitPosition < nextDigitPosition) {
            nextDigitPosition = lastFitPosition
        }

        // digits already entered inside the range to fill have to be moved behind the new ones
        val needToAppendEnd = run {
            // True if a digit lies in the next shrinkedText.size non-separator positions from the
            // start; those digits must then be pushed right.
            var find = false
            var index = shrinkedText.size
            for (pos in nextDigitPosition until currentText.length) {
                if (index <= 0)
                    break
                val char = currentText[pos]
                if (isDigit(char)) {
                    find = true
                    break
                }
                if (!isSeparator(char)) {
                    --index
                }
            }
            find
        }

        var newDigitsCopied = 0
        var cursorRelativeMove = 0
        // No digit is in the way, so the new digits fill the empty slots in order; passed
        // separators are counted for the cursor.
        if (!needToAppendEnd) {
            var pos = nextDigitPosition
            while (newDigitsCopied < shrinkedText.size && pos < finalArray.size) {
                val ch = finalArray[pos]

                val digit = shrinkedText[newDigitsCopied]
                if (ch == '_') {
                    finalArray[pos] = digit
                    newDigitsCopied++
                } else if (isSeparator(ch)) {
                    cursorRelativeMove++
                }
                pos++
            }
        } else {
            // Collects, in order, every digit from the start to the end; they are rewritten after
            // the new digits, and any that no longer fit are dropped.
            val tailDigits = ArrayList<Char>()
            if (nextDigitPosition <= finalArray.lastIndex) {
                for (pos in finalArray.lastIndex downTo nextDigitPosition) {
                    val ch = finalArray[pos]
                    if (isDigit(ch)) {
                        tailDigits.add(0, ch)
                    }
                }
            }

            var pos = nextDigitPosition
            while (newDigitsCopied < shrinkedText.size && pos < finalArray.size) {
                val maskChar = mask[pos]
                if (maskChar == '_') {
                    finalArray[pos] = shrinkedText[newDigitsCopied]
                    newDigitsCopied++
                } else if (isSeparator(maskChar)) {
                    cursorRelativeMove++
                }
                pos++
            }

            var tailCopied = 0
            // Example: typing '5' at 4 in "+7(912)___-__-__" writes '5' at 4, then the tail "12"
            // at 5 and 7, giving "+7(951)2__-__-__".
            while (pos < finalArray.size && tailCopied < tailDigits.size) {
                val ch = finalArray[pos]
                if (ch == '_' || isDigit(ch)) {
                    finalArray[pos] = tailDigits[tailCopied]
                    tailCopied++
                }
                pos++
            }
        }

        setTextAndSelection(finalArray.joinToString(""))
        // The cursor goes to the first slot or digit at or after the end of the written digits; in
        // the example above that is index 5.
        moveCursorForward(
            moveOnlyWithSeparators = true,
            nextDigitPosition + newDigitsCopied + cursorRelativeMove
        )
    }

    private fun moveCursorBack(currentPosition: Int, withDigits: Boolean = false) {
        // Out-of-range positions, including 0, leave the cursor where it is.
        if (currentPosition >= getInputText().length)
            return
        if (currentPosition <= 0)
            return

        var last = -1
        // Scans left for a '_', or also for a digit when withDigits is set.
        loop@ for (index in currentPosition downTo 0) {
            val ch = getInputText()[index]

            if (ch == '_') {
                last = index
                break@loop
            }

            if (withDigits && isDigit(ch)) {
                last = index
                break@loop
            }
        }

        if (last < 0)
            return

        // Never places the cursor inside the prefix.
        setSelectionInternal((if (last < prefix.length) prefix.length else last))
    }

    private fun moveCursorForward(moveOnlyWithSeparators: Boolean = false, startIndex: Int = 0) {
        val currentText = getInputText()
        var index = -1
        //left -> right (front attraction)
        for (i in startIndex until currentText.length) {
            val char = currentText[i]
            if (i < prefix.length)
                continue

            if (moveOnlyWithSeparators) {
                if (char == '_' || isDigit(char)) {
                    index = i
                    break
                }
            } else {
                if (char == '_') {
                    index = i
                    break
                }
            }
        }
        // A start at or past the mask length puts the cursor at the end, for example after the
        // last slot is filled.
        if (index >= mask.length || startIndex >= mask.length) {
            index = mask.length
        }
        if (index < 0)
            return

        setSelectionInternal(index)
    }

    private fun getInputText(): String {
        // Gives "" once the view is gone.
        return editTextRef.get()?.text?.toString() ?: ""
    }

    fun setPhone(phone: String?) {
        if (phone == null)
            return
        // prefix +7(
        val trimmedPhoneWithouPrefix = if (phone.startsWith(prefix.trim()))
            phone.replaceFirst(prefix.trim(), "")
        else
            phone

        val digits = trimmedPhoneWithouPrefix.toList().filter { isDigit(it) }.toCharArray()

        if (digits.isEmpty())
            return

        // Writes from the end of the prefix, so any digits already shown are pushed right.
        fillDigits(digits, prefix.length)
    }

    private fun setTextAndSelection(text: String?, start: Int = -1) {
        val textValue = text ?: ""
        // Sets currentText before setText so that both hold the same text.
        suppressWatch = true
        currentText = textValue
        editTextRef.get()?.setText(textValue)

        if (start >= 0) {
            setSelectionInternal(start)
        }
        suppressWatch = false
    }

    private fun setSelectionInternal(start: Int) {
        editTextRef.get()?.setSelection(start)
    }

    private fun handleFocus(isFocused: Boolean) {
        // On entry, an empty or untouched field shows the mask with the cursor on its first slot.
        if (isFocused && (getInputText().isEmpty() || getInputText() == mask)) {
            setTextAndSelection(mask)
            moveCursorForward()
        } else {
            // On exit, an untouched mask is cleared; otherwise the cursor goes to the first empty
            // slot, if there is one.
            if (!isFocused && getInputText() == mask) {
                setTextAndSelection("")
            } else {
                //if click on field -- set cursor to first
                moveCursorForward()
            }
        }
    }

    companion object {
        /**
         * '+' is not listed, so it counts as neither separator nor slot.
         */
        val separators: List<Char> = listOf('(', ')', '-', ' ')
        private val digits = listOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')

        /**
         * Only ASCII '0' to '9' count as digits.
         */
        private fun isDigit(ch: Char): Boolean {
            return digits.contains(ch)
        }

        /**
         * Apply phone mask to a phone string
         * @param phone Input phone number (can contain any characters)
         * @param mask Phone mask (e.g., "+7(___)___-__-__")
         * @return Masked phone number, or original if mask is null, empty, or invalid
         */
        fun applyMask(phone: String, mask: String?): String {
            // If no mask is provided, return original phone
            if (mask.isNullOrEmpty()) return phone

            // Extract only digits from phone
            val phoneDigits = phone.filter { isDigit(it) }

            // If no digits, return original
            if (phoneDigits.isEmpty()) return phone

            // Count placeholders in mask
            val placeholderCount = mask.count { it == '_' }

            // If phone has fewer digits than placeholders, return original
            // (don't apply mask if not enough digits)
            if (phoneDigits.length < placeholderCount) {
                return phone
            }

            val result = mask.toCharArray()
            // Fills slots from the right, so extra leading digits are ignored: "89123456789" gives
            // "+7(912)345-67-89".
            var digitIndex = phoneDigits.length - 1

            // Go from right to left and replace '_' with digits
            for (maskIndex in result.lastIndex downTo 0) {
                if (digitIndex < 0) break

                if (result[maskIndex] == '_') {
                    result[maskIndex] = phoneDigits[digitIndex--]
                }
            }

            return String(result)
        }

    }
}
