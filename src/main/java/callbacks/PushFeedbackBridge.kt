/*
 * Forwards push-feedback calls to whichever delegate was last passed to attach(), and a later
 * attach replaces it. Until one is attached, sendFeedback does nothing, isAvailable returns null
 * and getFragmentStatus falls back to NOT_OPEN.
 */
package callbacks

import com.foodsoul.data.dto.AppFragmentStatus
import com.foodsoul.data.dto.push.FeedbackType

class PushFeedbackBridge {

    private var delegate: FeedbackDelegate? = null

    interface FeedbackDelegate {
        fun sendFeedback(id: String?, feedback: FeedbackType)
        fun isAvailable(): Boolean?
        fun getFragmentStatus(message: String?): AppFragmentStatus
    }

    fun sendFeedback(id: String?, feedback: FeedbackType) {
        delegate?.sendFeedback(id, feedback)
    }

    fun isAvailable(): Boolean? = delegate?.isAvailable()

    fun getFragmentStatus(message: String?): AppFragmentStatus {
        return delegate?.getFragmentStatus(message) ?: AppFragmentStatus.NOT_OPEN
    }

    fun attach(delegate: FeedbackDelegate) {
        this.delegate = delegate
    }
}
