/*
 * On Lollipop and later, this checks that the view finder has an attached display. If it does, the
 * camera bind starts; if not, the error is logged and reported as a CameraX failure. Below
 * Lollipop it does nothing.
 */
package app.camera.capture2

import android.os.Build
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum

/**
 * Checks that the camera view finder display is available before continuing
 */
internal class ViewFinderCheckTask constructor(private val fragment: FaceCameraFragment) : Runnable {

    override fun run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val viewFinderDisplay = fragment.viewFinder?.display
            if (viewFinderDisplay == null) {
                fragment.resultCallback?.onResult(
                    GallazaLoggingTypeEnum.CAMERALOG.tag,
                    "camerax_face_error_view_finder_display_null",
                    fragment.mainViewModel.gallazaSettings.token
                )

                // Null is passed because no camera provider has been obtained at this point.
                fragment.handleCameraXFailure(null)

                return
            }
            fragment.bindCameraX()
        }
    }
}
