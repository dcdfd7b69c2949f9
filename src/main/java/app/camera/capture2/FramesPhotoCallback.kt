package app.camera.capture2

import android.graphics.Bitmap
import app.camera.config.FaceImageAnalyser
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoTakingCaptureState
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType
import io.fotoapparat.result.BitmapPhoto

/**
 * Pick bitmap from [FaceImageAnalyser] onBitmap listener and pass it to the fragment
 */
internal class FramesPhotoCallback constructor(private val fragment: FaceCameraFragment) : FaceImageAnalyser.BitmapListener {

    /**
     * Pick bitmap from [FaceImageAnalyser] onBitmap listener and pass it to the fragment
     */
    override fun onBitmap(bitmap: Bitmap, degreeRotation: Int) {
        // Logs before handing the photo on, so the entry exists even if capture handling throws.
        fragment.resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "framex_face_taken",
            fragment.mainViewModel.gallazaSettings.token
        )

        // The rotation is passed through unchanged for the fragment to apply.
        val photo = BitmapPhoto(bitmap, degreeRotation)
        // WITH_FRAMES marks the photo as coming from analysed preview frames rather than a still
        // capture.
        fragment.onFacePhotoCaptured(
            photo,
            PhotoTakingCaptureState(CameraXPhotoTakingType.WITH_FRAMES)
        )
    }
}
