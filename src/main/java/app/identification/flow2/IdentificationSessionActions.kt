package app.identification.flow2

import app.identification.flow.DocumentView

class IdentificationSessionActions
    constructor(private val storeIdentificationSessionData: DocumentView) {

    // Delegates to dismiss on the document view.
    fun clearSession() {
        storeIdentificationSessionData.dismiss()
    }

    fun completeSession() {
        storeIdentificationSessionData.onRetry()
    }
}
