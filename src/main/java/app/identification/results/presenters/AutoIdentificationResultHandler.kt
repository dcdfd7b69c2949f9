/*
 * Turns a URL response into an automatic identification status through StatusMapper. It keeps that
 * status in a public property and passes it to the status listener in the same call.
 */
package app.identification.results.presenters

import app.identification.callbacks.status.AutoIdentificationStatusListener
import app.identification.results.status.mappings.StatusMapper
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.idenfysdk.core.networking.models.responseBodies.URLResponse

class AutoIdentificationResultHandler(private val updateIdentificationStatusAutoAfterResultsUseCase: AutoIdentificationStatusListener) {

    /**
     * Only handleUrlResponse sets this. Reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mappedIdentificationResult: AutoIdentificationStatus
    fun handleUrlResponse(urlResponse: URLResponse) {
        val statusMapper = StatusMapper
        mappedIdentificationResult = statusMapper.toStatus(urlResponse)
        mappedIdentificationResult.let { updateIdentificationStatusAutoAfterResultsUseCase.onAutoStatusChanged(it) }
    }
}
