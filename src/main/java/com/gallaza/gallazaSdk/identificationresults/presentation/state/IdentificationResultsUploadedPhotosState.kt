package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * The upload of one step's photo, with the string resource that the results screen shows for it.
 */
sealed class IdentificationResultsUploadedPhotosState {
    class Uploading(val resourceId: Int) : IdentificationResultsUploadedPhotosState()

    class Uploaded(private val resId: Int) : IdentificationResultsUploadedPhotosState() {
        fun getResId(): Int = resId
    }

    class Failed(val resourceId: Int) : IdentificationResultsUploadedPhotosState()

    enum class IdentificationResultsStatus {
        LOADING,
        SUCCESS,
        ERROR,
        UPLOADING,
        UPLOADED
    }
}
