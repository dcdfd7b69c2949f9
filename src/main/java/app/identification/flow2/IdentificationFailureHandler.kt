/*
 * Sets the stored auto status to FAILED unless it is already APPROVED, writing back a copy of the
 * results with only the status changed.
 */
package app.identification.flow2

import app.identification.results.listeners.IdentificationResultsListener
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus

class IdentificationFailureHandler
    constructor(private val identificationCallbacksRepository: IdentificationResultsListener) {

    fun failIfNotApproved() {
        val results = identificationCallbacksRepository.getResults()
        if (results.autoStatus == AutoIdentificationStatus.APPROVED) return

        identificationCallbacksRepository.setResults(results.copy(autoStatus = AutoIdentificationStatus.FAILED))
    }
}
