/*
 * Replaces the repository's result wholesale with the given one. Any auto or manual status merged
 * earlier by the status updaters is overwritten, so the order of calls matters.
 */
package app.identification.callbacks.status

import app.identification.results.listeners.IdentificationResultsListener
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult

class IdentificationResultStore(
    private val identificationCallbacksRepository: IdentificationResultsListener
) {
    fun saveResult(internalGallazaIdentificationResult: IdentificationResult) {
        identificationCallbacksRepository.results = internalGallazaIdentificationResult
    }
}
