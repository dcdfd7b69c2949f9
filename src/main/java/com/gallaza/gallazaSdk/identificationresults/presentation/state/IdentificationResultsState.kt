/*
 * States of the identification results screen, each wrapping an IdentificationResultsUIViewModel;
 * T is only a covariant type parameter, since no variant stores a T.
 */
package com.gallaza.gallazaSdk.identificationresults.presentation.state

import app.identification.results.state.IdentificationResultsUIViewModel

sealed class IdentificationResultsState<out T> {

    /**
     * data is private, so of the three variants only InProgress exposes its view model to callers.
     */
    data class UploadsFinished<out T>(private val data: IdentificationResultsUIViewModel) :
        IdentificationResultsState<T>()

    data class ResetState<out T>(private val data: IdentificationResultsUIViewModel) :
        IdentificationResultsState<T>() {
        override fun toString(): String {
            return "Reset(data=$data)"
        }
    }

    data class InProgress<out T>(val payload: IdentificationResultsUIViewModel) :
        IdentificationResultsState<T>()
}
