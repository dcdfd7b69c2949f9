package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * The state of one step on the results screen.
 */
enum class IdentificationResultsStepStateEnum {
    LOADING,
    SUCCESS,
    ERROR,
    UNRESOLVED
}
