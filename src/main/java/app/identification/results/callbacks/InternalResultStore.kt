/*
 * Keeps one IdentificationResult in memory, starting as UNVERIFIED with INACTIVE manual status.
 * setResults replaces it and getResults returns whatever was set last.
 */
package app.identification.results.callbacks

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus

class InternalResultStore: IdentificationResultsHolder {

    /**
     * Never null, so getResults has a value before any call to setResults.
     */
    private var result: IdentificationResult = IdentificationResult(AutoIdentificationStatus.UNVERIFIED, InternalManualIdentificationStatus.INACTIVE)

    override fun getResults(): IdentificationResult {
        return result
    }

    override fun setResults(newResult: IdentificationResult) {
        result = newResult
    }
}
