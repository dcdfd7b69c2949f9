package app.camera.capture2

import android.graphics.Bitmap
import app.camera.config.BitmapScaler
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.NoCapture
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import io.fotoapparat.result.BitmapPhoto

/**
 * Pick bitmap in callback when capturing using hand held mode with Fotoapparat and pass it to the fragment
 */
internal class FotoCaptureCallback constructor(private val fragment: FaceCameraFragment) : BitmapScaler.FotoBitmapListener {

    /**
     * Stores the camera view size and passes the taken photo to the fragment
     */
    override fun onBitmap(bitmap: Bitmap, degreeRotation: Int, cameraPreviewSize: String) {
        // The log key spelling is kept exactly as is, since it is what appears in the logs.
        fragment.resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "fotoapprat_face_taken",
            fragment.mainViewModel.gallazaSettings.token
        )

        val photo = BitmapPhoto(bitmap, degreeRotation)

        // Records the view's current size at capture time; throws if the camera view is null.
        fragment.cameraPreviewSize =
                CameraViewSize(fragment.cameraView!!.width, fragment.cameraView!!.height)

        // NoCapture is used in place of a CameraX capture state for photos taken through this
        // path.
        fragment.onFacePhotoCaptured(photo, NoCapture)
    }
}
