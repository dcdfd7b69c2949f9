package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * Upload state of one photo step, each carrying a string resource.
 */
sealed class IdentificationResultsUploadedPhotosState<out T> {
    data class Uploading<out T>(val title: T) : IdentificationResultsUploadedPhotosState<T>()
    data class Uploaded<out T>(private val res: T) : IdentificationResultsUploadedPhotosState<T>() {
        fun getResId() = res
    }
    data class Failed<out T>(val resourceId: T) : IdentificationResultsUploadedPhotosState<T>()

    enum class IdentificationResultsStatus { LOADING, SUCCESS, ERROR }
}
