/*
 * Tracks the upload status of each photo step and publishes it with a completion percentage
 * through one LiveData. updatePhotos must run first to set the expected steps. Each updateStatus
 * call then records a step in the shared map, recounts the uploaded steps and posts an in-progress
 * or finished state. dismiss and load reset the map and publish directly; retry empties the map
 * without publishing anything.
 */
package app.identification.results.callbacks

import androidx.lifecycle.MutableLiveData
import app.identification.results.state.IdentificationResultsUIViewModel
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.idenfysdk.core.extensions.livedataextensions.default_
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallazaSdk.R as IdentificationsResultsR

class ImageCompressor: IdentificationResultsView {
    private var photoStatuses = IdentificationResultsUIViewModel(mutableMapOf())

    /**
     * Handed to observers by getUploadedPhotos. updateStatus uses postValue, but dismiss and load
     * assign value directly, and LiveData allows that only on the main thread.
     */
    private val uploadStatus: MutableLiveData<IdentificationResultsState<IdentificationResultsUIViewModel>> = MutableLiveData<IdentificationResultsState<IdentificationResultsUIViewModel>>().default_(
        IdentificationResultsState.ResetState(
            IdentificationResultsUIViewModel(
                mutableMapOf(
                )
            )
        )
    )

    /**
     * Must be set through updatePhotos before the first updateStatus call, or reading it throws.
     * An empty list makes the percentage step divide by zero.
     */
    lateinit var uploadsStepsList: List<String>

    override fun updateStatus(name: String, state: IdentificationResultsUploadedPhotosState.IdentificationResultsStatus) {
        // SECOND_UTILITY_BILL is matched by jsonName and the other steps by toString(). Unknown
        // names get the empty-string resource.
        val title =
            when (name) {
                Step.PASSPORT_COVER.toString() ->
                    IdentificationsResultsR.string.gallaza_identification_results_title_additional_info_uploading_passport_cover_photo
                Step.UTILITY_BILL.toString() ->
                    IdentificationsResultsR.string.gallaza_identification_results_title_additional_info_uploading_proof_of_address_photo
                Step.SECOND_UTILITY_BILL.jsonName ->
                    IdentificationsResultsR.string.gallaza_identification_results_title_additional_info_uploading_second_proof_of_address_photo
                Step.FRONT.toString() ->
                    IdentificationsResultsR.string.gallaza_identification_results_title_additional_info_uploading_front_document_photo
                Step.BACK.toString() ->
                    IdentificationsResultsR.string.gallaza_identification_results_title_additional_info_uploading_back_document_photo
                Step.FACE.toString() ->
                    IdentificationsResultsR.string.gallaza_identification_results_title_additional_info_uploading_face_document_photo
                Step.LIVENESS.toString() ->
                    IdentificationsResultsR.string.gallaza_identification_results_title_additional_info_uploading_liveness_document_photo
                else -> IdentificationsResultsR.string.gallaza_empty_string
            }

        when (state) {
            // LOADING stores the step title; SUCCESS replaces it with the empty-string
            // resource. Any other status leaves the step's entry as it is.
            IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING -> {
                photoStatuses.uploadedPhotosStatesDictionary[name] =
                    IdentificationResultsUploadedPhotosState.Uploading(title)
            }
            IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS ->
                photoStatuses.uploadedPhotosStatesDictionary[name] =
                    IdentificationResultsUploadedPhotosState.Uploaded(
                        IdentificationsResultsR.string.gallaza_empty_string
                    )
            else -> {}
        }

        // Each uploaded step adds 100 / size using integer division. With three steps the progress
        // ends at 99 rather than 100, though the state posted is still UploadsFinished.
        var additionalInfoCount = 0
        var progressOfFinish = 0
        val maxValue = 100
        val percentSteps = uploadsStepsList.size
        val countOfSteps = uploadsStepsList.size
        val step = maxValue / percentSteps
        // Progress only counts once every expected step has a status entry
        photoStatuses.uploadedPhotosStatesDictionary.keys.forEach {
            val photoStatus = photoStatuses.uploadedPhotosStatesDictionary[it]
            // Example with steps [FRONT, BACK]: after FRONT succeeds the map holds one key, so
            // nothing counts and progress is 0. Once BACK reports LOADING the map holds two keys
            // and FRONT adds 50. When BACK succeeds both steps count, giving 100 and a finished
            // state.
            if ((it == Step.PASSPORT_COVER.toString()
                        || it == Step.FRONT.toString()
                        || it == Step.BACK.toString()
                        || it == Step.FACE.toString()
                        || it == Step.LIVENESS.toString()
                        || it == Step.UTILITY_BILL.toString()
                        || it == Step.SECOND_UTILITY_BILL.jsonName) &&
                photoStatus is IdentificationResultsUploadedPhotosState.Uploaded &&
                uploadsStepsList.size == photoStatuses.uploadedPhotosStatesDictionary.keys.size
            ) {
                additionalInfoCount++
                progressOfFinish += step
            }
        }

        // postValue may be called from any thread. If several posts arrive before the main thread
        // runs, observers receive only the latest one.
        if (additionalInfoCount == countOfSteps) {
            uploadStatus.postValue(
                IdentificationResultsState.UploadsFinished(
                    photoStatuses.copy(progressOfSuccess = progressOfFinish)
                )
            )
        } else {
            uploadStatus.postValue(
                IdentificationResultsState.InProgress(
                    photoStatuses.copy(progressOfSuccess = progressOfFinish)
                )
            )
        }
    }

    /**
     * Only replaces the expected step names; statuses already in the map are kept.
     */
    override fun updatePhotos(stepsList: List<String>) {
        uploadsStepsList = stepsList
    }

    override fun getUploadedPhotos(): MutableLiveData<IdentificationResultsState<IdentificationResultsUIViewModel>> {
        return uploadStatus
    }

    /**
     * Assigns a new holder instead of clearing the old map, then sets a ResetState that carries
     * it.
     */
    override fun dismiss() {
        photoStatuses = IdentificationResultsUIViewModel(mutableMapOf())
        uploadStatus.value = IdentificationResultsState.ResetState(photoStatuses)
    }

    /**
     * Empties the map in place and keeps the steps list. No state is published until the next
     * updateStatus call.
     */
    override fun retry() {
        photoStatuses.uploadedPhotosStatesDictionary.clear()
    }

    /**
     * Resets first, so active observers receive the ResetState and then an UploadsFinished state
     * with an empty map and progress 100.
     */
    override fun load() {
        dismiss()
        uploadStatus.value = IdentificationResultsState.UploadsFinished(
            IdentificationResultsUIViewModel(hashMapOf(), 100)
        )
    }

}
