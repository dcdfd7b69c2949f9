package app.identification.analysis

import app.identification.flow.DocumentView
import io.reactivex.Observable

/**
 * Observes when a document analysis request should be created.
 */
class ObserveAnalyzationRequestUseCase(
    private val storeIdentificationSessionData: DocumentView
) {
    /**
     * Passes the view's session-started stream through unchanged, and every emission counts as a trigger.
     */
    fun observeCreateRequest(): Observable<Boolean> {
        return storeIdentificationSessionData.isSessionStartedStream
    }
}
