/*
 * Crops a captured BitmapPhoto to the on-screen cropping area by handing its left, top, right and
 * bottom to BitmapUtils as a RectF, together with the camera preview size and the capture state.
 * Document photos and back-camera face photos go through cropPhoto with the expected rotation in
 * degrees. Front-camera face photos go through cropPhotoFlipped instead.
 */
package app.camera.capture

import android.graphics.Bitmap
import android.graphics.RectF
import app.camera.mapping.BitmapUtils
import com.gallaza.gallazaSdk.camerasession.ui.model.CroppingArea
import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CaptureState
import io.fotoapparat.result.BitmapPhoto

class PhotoCropper {

    fun cropPhoto(
        croppingArea: CroppingArea,
        bitmapPhoto: BitmapPhoto,
        cameraPreviewSize: CameraViewSize,
        photoToCroppingType: PhotoToCroppingType,
        isFrontCamera: Boolean,
        expectedDegrees: Double,
        cameraLibraryEnum: CaptureState
    ): Bitmap {
        // DOCUMENT always crops unflipped. FACE flips only for the front camera.
        return when (photoToCroppingType) {
            // RectF takes edges in the order left, top, right, bottom, so croppingArea.bottom is
            // used as an edge coordinate here; a value stored through CroppingAreaHolder.setBottom
            // is relative to top instead.
            PhotoToCroppingType.DOCUMENT -> BitmapUtils.cropPhoto(
                bitmapPhoto,
                cameraPreviewSize,
                RectF(
                    croppingArea.left,
                    croppingArea.top,
                    croppingArea.right,
                    croppingArea.bottom
                ),
                expectedDegrees,
                cameraLibraryEnum,
            )

            PhotoToCroppingType.FACE -> {
                if (isFrontCamera) {
                    // expectedDegrees is not passed on this path; the literal true is passed in
                    // its place.
                    BitmapUtils.cropPhotoFlipped(
                        bitmapPhoto,
                        cameraPreviewSize,
                        RectF(
                            croppingArea.left,
                            croppingArea.top,
                            croppingArea.right,
                            croppingArea.bottom
                        ),
                        true,
                        cameraLibraryEnum,
                    )
                } else {
                    // Back-camera face photos are cropped exactly like documents, with the
                    // expected rotation.
                    BitmapUtils.cropPhoto(
                        bitmapPhoto,
                        cameraPreviewSize,
                        RectF(
                            croppingArea.left,
                            croppingArea.top,
                            croppingArea.right,
                            croppingArea.bottom
                        ),
                        expectedDegrees,
                        cameraLibraryEnum,
                    )
                }
            }
        }
    }
}
