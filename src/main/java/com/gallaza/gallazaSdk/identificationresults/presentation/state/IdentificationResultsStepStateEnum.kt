/*
 * One step's state on the results screen: loading, success or error.
 */
package com.gallaza.gallazaSdk.identificationresults.presentation.state

enum class IdentificationResultsStepStateEnum { LOADING, SUCCESS, ERROR }
