package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * The upload of one step's photo, with what the results screen shows for it (a string resource).
 */
sealed class IdentificationResultsUploadedPhotosState<out T> {
    /**
     * Because of out T, a state of a subtype can be used as a state of its supertype, e.g. a state
     * of Int as a state of Any.
     */
    class Uploading<out T>(val resourceId: T) : IdentificationResultsUploadedPhotosState<T>()

    class Uploaded<out T>(private val resId: T) : IdentificationResultsUploadedPhotosState<T>() {
        fun getResId(): T = resId
    }

    class Failed<out T>(val resourceId: T) : IdentificationResultsUploadedPhotosState<T>()

    enum class IdentificationResultsStatus {
        LOADING,
        SUCCESS,
        ERROR,
        UPLOADING,
        UPLOADED
    }
}
