/*
 * Models the outcome of a manual identification as a success holding a VerificationResult, a
 * failure holding a message string, or a wait carrying a time string.
 */
package com.gallaza.gallazaSdk.identificationresults.domain.models

import com.gallaza.gallazaSdk.identificationresults.data.models.VerificationResult

sealed class ManualIdentificationResult {

    data class ManualIdentificationSuccess(
        val manualIdentificationResults: VerificationResult
    ) : ManualIdentificationResult() {
        override fun toString(): String {
            return "ManualIdentificationResultSuccess(manualIdentificationResults=$manualIdentificationResults)"
        }
    }

    data class ManualIdentificationFailure(
        val string: String
    ) : ManualIdentificationResult() {
        override fun toString(): String {
            return "ManualIdentificationResultFailed(string=$string)"
        }
    }

    /**
     * Unlike the other two variants, keeps the toString that Kotlin generates for data classes.
     */
    data class WaitingForResults(
        val time: String
    ) : ManualIdentificationResult()
}
