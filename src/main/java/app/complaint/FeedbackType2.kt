package app.complaint

enum class FeedbackType2 {

    FEEDBACK_ALL,
    FEEDBACK_USER
}
