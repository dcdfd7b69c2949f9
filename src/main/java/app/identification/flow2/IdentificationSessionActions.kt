/*
 * Maps session clearing and completion onto the document view, where completion starts observing
 * processing.
 */
package app.identification.flow2

import app.identification.flow.DocumentView

class IdentificationSessionActions
    constructor(private val storeIdentificationSessionData: DocumentView) {

    // Delegates to stopObservingProcessing on the document view.
    fun clearSession() {
        storeIdentificationSessionData.stopObservingProcessing()
    }

    fun completeSession() {
        storeIdentificationSessionData.observeProcessing()
    }
}
