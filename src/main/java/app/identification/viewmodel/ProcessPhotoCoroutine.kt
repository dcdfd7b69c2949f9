/*
 * Crops a captured camera photo off the calling thread and delivers the result in one of two ways.
 * The crop runs in async on Dispatchers.Default and is awaited, so the caller suspends until
 * cropping ends. A live face step pushes the result to the given observer, and any other step
 * posts it to the view model's camera session result holder.
 */
package app.identification.viewmodel

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.camerasession.domain.model.event.Result2
import com.gallaza.gallazaSdk.camerasession.ui.model.CroppingArea
import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel
import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CaptureState
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import io.fotoapparat.result.BitmapPhoto
import io.reactivex.observers.DisposableObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.processPhoto(viewModel: IdentificationViewModel, croppingArea: CroppingArea, photo: BitmapPhoto, viewFinderSize: CameraViewSize, photoToCroppingType: PhotoToCroppingType, gallazaSettings: GallazaSettings, imageCropRatio: Double, captureState: CaptureState, liveSession: Boolean, currentStep: String?, disposableObserver: DisposableObserver<CameraSessionImageResult>?, documentBounds: DocumentBoundsModel, isImageUploaded: Boolean) {
    // All cropping inputs come straight from the caller, except the design flag, which is read
    // from the settings.
    val croppedPhotoAsync = async(Dispatchers.Default) {
        viewModel.photoCropper.cropPhoto(croppingArea, photo, viewFinderSize, photoToCroppingType, gallazaSettings.isDesignV2FlowEnabled, imageCropRatio, captureState)
    }

    // If cropping throws, await rethrows the exception here and no result is delivered.
    val croppedPhoto = croppedPhotoAsync.await()

    // currentStep is compared as text, so a null step becomes "null"; both conditions must hold,
    // or the result takes the success path below.
    if (currentStep.toString() == Step.FACE.toString() && liveSession) {
        // With no observer, or one already disposed, the face result is dropped with no fallback.
        if (disposableObserver != null && disposableObserver.isDisposed.not()) {
            disposableObserver.onNext(CameraSessionImageResult(croppedPhoto, currentStep, croppingArea, documentBounds, isImageUploaded))
        }
    } else {
        // Every other capture is wrapped as a success and posted as the camera session result.
        Result2.Success(CameraSessionImageResult(croppedPhoto, currentStep, croppingArea, documentBounds, isImageUploaded)).also {
            viewModel.cameraSessionResultLiveData.setValue(it)
        }
    }
}
