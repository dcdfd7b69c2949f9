/*
 * Keeps a single results listener, and addListener replaces any earlier one. clearListeners then
 * pushes the repository's current result to it. The listener stays registered afterwards, so each
 * later clearListeners call delivers again.
 */
package app.identification.callbacks.delivery

import app.identification.results.listeners.IdentificationResultsListener

class CallbacksDeliveryImpl(
    private val identificationCallbacksRepository: IdentificationResultsListener
) : ResultsUploadListener {

    private var useCase: ResultsDataListener? = null

    override fun addListener(callbacksDeliveryUseCase: ResultsDataListener) {
        useCase = callbacksDeliveryUseCase
    }

    // Delivers the stored result to the registered use case, if any
    override fun clearListeners() {
        useCase?.onResultsReceived(identificationCallbacksRepository.results)
    }
}
