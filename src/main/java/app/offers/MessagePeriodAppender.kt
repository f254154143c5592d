/*
 * Ends a message with a period unless it has one: "Done" becomes "Done.", while "Done." is
 * returned unchanged.
 */
package app.offers

internal object MessagePeriodAppender : (String) -> CharSequence {
    override fun invoke(message: String): CharSequence {
        return if (!message.endsWith(".")) message + "." else message
    }
}
