/*
 * Merges a manual status change into the shared repository result. It reads the stored result,
 * makes a copy with only manualStatus swapped and assigns it back, leaving autoStatus as it was,
 * mirroring the automatic updater.
 */
package app.identification.callbacks.status

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus

import app.identification.results.listeners.IdentificationResultsListener

class ManualStatusUpdater(
    private val identificationCallbacksRepository: IdentificationResultsListener
) : ManualIdentificationStatusListener {

    override fun onManualStatusChanged(internalManualIdentificationStatus: InternalManualIdentificationStatus) {
        val identificationResult = identificationCallbacksRepository.results
        identificationCallbacksRepository.results = identificationResult.copy(manualStatus = internalManualIdentificationStatus)
    }
}
