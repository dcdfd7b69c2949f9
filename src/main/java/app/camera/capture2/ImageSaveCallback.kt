/*
 * Handles the result of a CameraX picture saved to a file. On success it loads the image, turns
 * its EXIF orientation into a rotation, scales it, passes it to the fragment tagged as a picture
 * capture, and then deletes the file. On failure it logs the exception and sends the view model
 * back to the camera preview. Both paths first report an event through the fragment's result
 * callback.
 */
package app.camera.capture2

import android.net.Uri
import android.provider.MediaStore
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.exifinterface.media.ExifInterface
import app.camera.config.BitmapScaler
import app.camera.mapping.ExifOrientation
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoTakingCaptureState
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType
import io.fotoapparat.result.BitmapPhoto
import java.io.File

/**
 * Pick saved picture when using hand held mode and pass it to the fragment
 */
class ImageSaveCallback internal constructor(private val fragment: FaceCameraFragment, private val file: File) :
    ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        fragment.resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "capturex_face_taken",
            fragment.mainViewModel.gallazaSettings.token
        )

        // When CameraX reports no saved Uri, the Uri of the target file is used instead.
        val savedUri = outputFileResults.savedUri ?: Uri.fromFile(file)

        val bitmap = MediaStore.Images.Media.getBitmap(fragment.requireContext().contentResolver, savedUri)

        val exif = ExifInterface(savedUri.path!!)

        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)

        // The orientation falls back to normal when the EXIF tag is missing, and the resulting
        // rotation travels with the photo.
        val degreeRotation = ExifOrientation.toRotation(orientation)

        val imageWidth = 960
        val imageHeight = 640

        // Scale the bitmap down before passing it on
        val scaled = BitmapScaler.scaleBitmap(bitmap, imageWidth, imageHeight)
        val fotoapparatSwitcher = PhotoTakingCaptureState(CameraXPhotoTakingType.WITH_PICTURE)

        fragment.onFacePhotoCaptured(BitmapPhoto(scaled, degreeRotation), fotoapparatSwitcher)

        // The file is deleted only after the photo has been passed on, because the bitmap and EXIF
        // data are read from it.
        if (file.exists()) {
            file.delete()
        }
    }

    override fun onError(exception: ImageCaptureException) {
        fragment.resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "capturex_face_error_$exception",
            fragment.mainViewModel.gallazaSettings.token
        )

        // Taking the picture failed, show the preview to the user again
        fragment.mainViewModel.showDocumentCameraPreview()
    }
}
