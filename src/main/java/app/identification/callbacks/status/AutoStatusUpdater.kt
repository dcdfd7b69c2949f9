/*
 * Merges an automatic status change into the shared repository result. It reads the stored result,
 * copies it with only autoStatus replaced and assigns the copy back, so manualStatus and all other
 * fields stay as stored.
 */
package app.identification.callbacks.status

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus

import app.identification.results.listeners.IdentificationResultsListener

class AutoStatusUpdater(
    private val identificationCallbacksRepository: IdentificationResultsListener
) : AutoIdentificationStatusListener {

    override fun onAutoStatusChanged(internalAutoIdentificationStatus: AutoIdentificationStatus) {
        val identificationResult = identificationCallbacksRepository.results
        identificationCallbacksRepository.results = identificationResult.copy(autoStatus = internalAutoIdentificationStatus)
    }
}
