package app.camera.capture

import android.graphics.Bitmap
import android.graphics.Color
import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CaptureState
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.NoCapture
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import io.fotoapparat.result.BitmapPhoto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics, so setPixel, rotation and cropping act on real pixels the asserts can read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCropperTest {

    // 40x20 as the sensor hands it: black, with a red square at (30..39, 0..9)
    private val picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.BLACK)
        for (x in 30 until 40) for (y in 0 until 10) setPixel(x, y, Color.RED)
    }

    // The frame on a 100x200 preview: the bottom right quarter (its width as right, its height as
    // bottom less top)
    private val area = CroppingAreaHolder().apply {
        setLeft(50f)
        setTop(100f)
        setRight(50f)
        setBottom(200f)
    }.croppingArea

    /**
     * Rotation defaults to 90, the angle BitmapPhoto reports for the sensor picture.
     */
    private fun crop(type: PhotoToCroppingType, frontCamera: Boolean, ratio: Double, state: CaptureState, rotation: Int = 90) =
        PhotoCropper().cropPhoto(area, BitmapPhoto(picture, rotation), CameraViewSize(100, 200), type, frontCamera, ratio, state)

    @Test
    fun aCameraXPhotoIsTurnedUprightAndCutToTheFrame() {
        // turned clockwise it is 20x40 with the red square at its bottom right, in the frame
        val document = crop(PhotoToCroppingType.DOCUMENT, true, 1.58, CaptureState.CAMERAX)
        // The 100x200 preview maps onto the upright 20x40 photo at 0.2, so the frame becomes x
        // 10..19, y 20..39, 10x20. The red square sits at x 10..19, y 30..39, which is (0..9,
        // 10..19) inside it.
        assertEquals(10 to 20, document.width to document.height)
        assertEquals(Color.RED, document.getPixel(5, 15))
        assertEquals(Color.BLACK, document.getPixel(5, 5))

        // the front camera's face is mirrored as well: the square leaves the frame
        val face = crop(PhotoToCroppingType.FACE, true, -1.0, CaptureState.CAMERAX)
        // Mirrored, the red square moves to x 0..9, left of the frame's x 10..19.
        assertEquals(10 to 20, face.width to face.height)
        assertEquals(Color.BLACK, face.getPixel(5, 15))

        // with the ratio -1 (the face step's) a photo is only mirrored, not cut
        val uncut = crop(PhotoToCroppingType.FACE, false, -1.0, CaptureState.CAMERAX)
        // After the mirror the red square is at x 0..9, y 30..39, so (5, 35) is red.
        assertEquals(20 to 40, uncut.width to uncut.height)
        assertEquals(Color.RED, uncut.getPixel(5, 35))
    }

    @Test
    fun aPhotoNotTakenByCameraXIsTurnedBackAndAnUprightOneKeptWhole() {
        // the inverse rotation (270) puts the red square at the top left, out of the frame
        val turned = crop(PhotoToCroppingType.DOCUMENT, false, 1.58, NoCapture)
        // The frame keeps the same 10x20 size; after the 270 turn the red square lands at x 0..9,
        // y 0..9.
        assertEquals(10 to 20, turned.width to turned.height)
        assertEquals(Color.BLACK, turned.getPixel(5, 15))

        // With rotation 0 the same Bitmap instance comes back: not turned, not cut and not copied.
        assertSame(picture, crop(PhotoToCroppingType.DOCUMENT, false, 1.58, NoCapture.PICKED_PHOTO, 0))
    }
}
