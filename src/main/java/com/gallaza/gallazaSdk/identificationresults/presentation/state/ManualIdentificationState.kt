/*
 * UI states for manual identification: idle, success with a ResultsFlag, failure with an error
 * string, or waiting with a time string. Each data variant overrides toString to print a label
 * that differs from its class name.
 */
package com.gallaza.gallazaSdk.identificationresults.presentation.state

import app.identification.results.state.ResultsFlag

sealed class ManualIdentificationState {
    object IdleState : ManualIdentificationState()

    data class ManualSuccessState(
        val identificationResults: ResultsFlag
    ) : ManualIdentificationState() {
        override fun toString(): String {
            return "ManualIdentificationResultSuccess(identificationResults=$identificationResults)"
        }
    }

    /**
     * The error string is private, so outside code sees it only through toString and equality
     * checks.
     */
    data class ManualFailureState(
        private val gallazaErrorResponse: String
    ) : ManualIdentificationState() {
        override fun toString(): String {
            return "ManualIdentificationResultFailed(gallazaErrorResponse=$gallazaErrorResponse)"
        }
    }

    data class WaitingForResultsState(
        val time: String
    ) : ManualIdentificationState() {
        override fun toString(): String {
            return "WaitingForResults(time=$time)"
        }
    }
}
