/*
 * A named analytics event with string parameters, none by default.
 */
package events

class AnalyticsEvent(
    val name: String,
    val params: Map<String, String> = emptyMap()
)
