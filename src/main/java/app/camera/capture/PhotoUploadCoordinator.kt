/*
 * Marks the step as loading, then starts two independent coroutines in the given scope and returns
 * without waiting for either. The first encodes and saves the photo in parallel on the IO
 * dispatcher and passes both results to the upload-location callback. The second runs background
 * zip preparation for the same step.
 */
package app.camera.capture

import android.graphics.Bitmap
import app.data.onboarding.BitmapProcessor
import app.identification.results.callbacks.IdentificationResultsView
import app.session.background.PrepareBackgroundZipForUploadingUseCase
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoUploadCoordinator(
    private val storeUploadedPhotosStateUseCase: IdentificationResultsView,
    private val imagesPreparingForUploadUseCase: BitmapProcessor,
    private val prepareBackgroundZipForUploadingUseCase: PrepareBackgroundZipForUploadingUseCase,
    private val choosePhotoUploadLocationUseCase: FileUploadCallback
) {
    suspend fun uploadPhoto(scope: CoroutineScope, bitmap: Bitmap, isFileUpload: Boolean, step: String, stepList: List<String>) {
        storeUploadedPhotosStateUseCase.updateStatus(step, IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING)

        // The encoder and the file writer run at the same time, so each works on its own bitmap:
        // the encoder gets this mutable copy and the writer gets the original.
        val bitmapCopy = bitmap.copy(bitmap.config, true)
        scope.launch {
            // Encode the bitmap copy and save the original bitmap to a file in parallel
            val base64Prep = async(Dispatchers.IO) {
                imagesPreparingForUploadUseCase.encodeBitmapToString(bitmapCopy)!!
            }
            val fileSource = async(Dispatchers.IO) {
                imagesPreparingForUploadUseCase.saveBitmapToFile(bitmap)
            }
            // The callback runs only after both results are ready. If the encoder returns null,
            // the !! throws and onResult is never called.
            choosePhotoUploadLocationUseCase.onResult(fileSource.await(), step, base64Prep.await(), isFileUpload, stepList)
        }

        scope.launch {
            withContext(Dispatchers.IO) {
                prepareBackgroundZipForUploadingUseCase.execute(step)
            }
        }
    }
}
