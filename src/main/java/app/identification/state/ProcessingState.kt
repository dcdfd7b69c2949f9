/*
 * Mutable per-session record of analysis progress: the uploaded flag, the last front processing
 * id, the poll retry count and a failure flag. It has no synchronization, and clear restores all
 * four values to their initial state.
 */
package app.identification.state

class ProcessingState : ProcessingStateStore {
    private var uploaded: Boolean = false
    private var frontProcessingId: String? = null
    private var retryCount: Int = 0
    private var failed: Boolean = false

    override fun isFailed() = failed

    override fun setFailed(value: Boolean) {
        failed = value
    }

    override fun clear() {
        uploaded = false
        frontProcessingId = null
        retryCount = 0
        failed = false
    }

    override fun isUploaded(): Boolean {
        return uploaded
    }

    override fun setUploaded(isUploaded: Boolean) {
        uploaded = isUploaded
    }

    override fun setFrontProcessingId(value: String) {
        this.frontProcessingId = value
    }

    override fun incrementRetryCount() {
        retryCount++
    }

    override fun resetRetryCount() {
        retryCount = 0
    }

    override fun isRetryLimitReached(): Boolean {
        // The check uses equality, so it is true only at exactly 10, and further increments make
        // it false again.
        return retryCount == 10
    }

    override fun matchesFrontProcessingId(frontProcessingId: String): Boolean {
        // The stored id starts as null, so no passed id matches until setFrontProcessingId runs.
        return frontProcessingId == this.frontProcessingId
    }
}
