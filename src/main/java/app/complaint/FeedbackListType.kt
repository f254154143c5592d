/*
 * Enumerates two feedback list kinds, FEEDBACK_ALL and FEEDBACK_USER, with no extra data.
 */
package app.complaint

enum class FeedbackListType {

    FEEDBACK_ALL,
    FEEDBACK_USER
}
