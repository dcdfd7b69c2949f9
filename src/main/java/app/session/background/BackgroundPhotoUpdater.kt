/*
 * Stores and then uploads a background camera photo by file name, only when the identification
 * should be recorded. The storing step runs on the IO dispatcher and finishes before the upload
 * starts on the caller's context. The upload is given the library lifecycle disposable and the
 * settings token.
 */
package app.session.background

import app.identification.details.IdentificationUserDetails
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackgroundPhotoUpdater(
    val identificationUserDetailsService: IdentificationUserDetails,
    private val backgroundCameraPhotosHolderUseCase: BackgroundCameraPhotosHolderUseCase,
    private val libraryLifecycleDisposable: CompositeDisposable,
) : PrepareBackgroundZipForUploadingUseCase {

    override suspend fun updateBackgroundPhoto(fileName: String) {
        withContext(Dispatchers.IO) { handleBackgroundPhoto(fileName) }
        uploadBackgroundPhoto(fileName)
    }

    private fun handleBackgroundPhoto(fileName: String): Boolean {
        if (identificationUserDetailsService.shouldRecordIdentification())
            backgroundCameraPhotosHolderUseCase.handleBackgroundPhoto(fileName)
        // Always true, and the caller ignores it.
        return true
    }

    private fun uploadBackgroundPhoto(fileName: String) {
        // The record check runs again here, so the upload depends on it separately from the
        // storing step.
        if (identificationUserDetailsService.shouldRecordIdentification()) {
            backgroundCameraPhotosHolderUseCase.uploadPhoto(
                libraryLifecycleDisposable,
                identificationUserDetailsService.gallazaSettings.token,
                fileName
            )
        }
    }
}
