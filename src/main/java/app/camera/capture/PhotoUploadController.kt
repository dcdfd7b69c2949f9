/*
 * Sends a finished capture to one of two uploaders. When a file is present, it builds S3 request
 * data from the SDK settings token and the step, then starts an upload tied to the library
 * lifecycle disposable. Without a file, it hands the steps list, base64, step and file-upload flag
 * to the legacy result callback.
 */
package app.camera.capture

import app.data.onboarding.SettingsProvider
import com.gallaza.idenfysdk.core.networking.models.requestBodies.S3RequestData
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class PhotoUploadController(
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val uploadPhotoToS3UseCase: UploadScheduler,
    private val uploadPhotoToLegacyUseCase: UploadResultCallback,
    private val storeUserDetailsDetails: SettingsProvider,
) : FileUploadCallback {

    /**
     * Reassigned on every file upload; reading it before the first file upload throws, since it is
     * lateinit.
     */
    lateinit var s3RequestData: S3RequestData

    override fun onResult(
        file: File?,
        step: String,
        base64: String,
        isFileUpload: Boolean,
        stepsList: List<String>
    ) {
        if (file != null) {
            uploadPhotoToS3(step, file, base64, isFileUpload, stepsList)
        } else {
            uploadPhotoToLegacyUseCase.onResult(
                stepsList,
                base64,
                step,
                isFileUpload
            )
        }
    }

    private fun uploadPhotoToS3(
        step: String,
        file: File,
        base64: String,
        isFileUpload: Boolean,
        stepsList: List<String>
    ) {
        s3RequestData = S3RequestData(
            storeUserDetailsDetails.getSdkSettings().token,
            step
        )

        uploadPhotoToS3UseCase.startUpload(
            libraryLifecycleDisposable,
            s3RequestData,
            file,
            base64,
            stepsList,
            isFileUpload,
        )
    }
}
