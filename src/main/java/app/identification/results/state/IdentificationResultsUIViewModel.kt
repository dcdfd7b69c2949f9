/*
 * Pairs a mutable map of uploaded-photo states, keyed by string, with a progress value that
 * defaults to zero.
 */
package app.identification.results.state

import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState

data class IdentificationResultsUIViewModel(
    val uploadedPhotosStatesDictionary: MutableMap<String, IdentificationResultsUploadedPhotosState<Int>>,
    val progressOfSuccess: Int = 0
)
