/*
 * Uploads a finished liveness check and reports its progress on the identification results screen.
 * The status is set to LOADING first. After that, every emission of the face-photo-uploaded stream
 * triggers one send of the same check, and the sends run one after another. Each response marks
 * liveness as completed in the session data and sets the status to SUCCESS; an error goes to the
 * redirector.
 */
package app.liveness.sdk.init

import app.api.LivenessApi
import app.core.utils.RxJavaUtils
import app.identification.flow.DocumentView
import app.identification.results.callbacks.IdentificationResultsView
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.networking.models.requestBodies.LivenessCheck
import io.reactivex.disposables.CompositeDisposable

class LivenessPhotoUploader(
    private val storeIdentificationSessionData: DocumentView,
    private val storeUploadedPhotosStateUseCase: IdentificationResultsView,
    private val handleErrorUseCase: IdentifierRedirector,
    private val libraryLifecycleCompositeDisposable: CompositeDisposable,
    private val rxJavaUtils: RxJavaUtils,
    private val apiService: LivenessApi
) {
    fun uploadLiveness(livenessCheck: LivenessCheck) {
        // Set before subscribing, so the UI shows loading while it waits for the face photo
        // stream.
        storeUploadedPhotosStateUseCase.updateStatus(
            Step.LIVENESS.toString(),
            IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING
        )

        // Held by the library lifecycle disposable, so clearing it cancels pending sends.
        libraryLifecycleCompositeDisposable.add(
            storeIdentificationSessionData
                .isFacePhotoUploadedStream()
                .subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler)
                .concatMapSingle { isUploading ->
                    apiService.sendLiveness(livenessCheck)
                        .subscribeOn(rxJavaUtils.ioScheduler)
                        .retryWhenError(5, 1, false)
                        .observeOn(rxJavaUtils.uiScheduler)
                }
                .subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler)
                .subscribe(
                    { response ->
                        storeIdentificationSessionData.onLivenessCompleted()
                        // Runs after onLivenessCompleted, so the session data is updated before
                        // the UI sees SUCCESS. An error ends the whole subscription, and later
                        // stream emissions send nothing.
                        storeUploadedPhotosStateUseCase.updateStatus(
                            Step.LIVENESS.toString(),
                            IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS
                        )
                    },
                    { error -> handleErrorUseCase.handleError(error) }
                )
        )
    }
}
