/*
 * Writes the repository's current result into the given Bundle under a fixed key, so saveState
 * captures whatever was stored last.
 */
package app.identification.callbacks.status

import android.os.Bundle

import app.identification.results.listeners.IdentificationResultsListener

class IdentificationResultStateSaver(
    private val identificationCallbacksRepository: IdentificationResultsListener
) {
    fun saveState(outState: Bundle) {
        outState.putParcelable("IDENTIFICATION_RESULT_DATA_KEY", identificationCallbacksRepository.results)
    }
}
