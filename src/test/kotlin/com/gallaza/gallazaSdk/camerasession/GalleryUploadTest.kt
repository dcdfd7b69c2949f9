/*
 * Checks the gallery upload path. The document camera's upload button must launch an ACTION_PICK
 * intent, and the test answers it with a PNG it wrote itself. It then decodes the FRONT photo the
 * backend session received to check its shape and colour, and repeats the pick from the face
 * camera.
 */
package com.gallaza.gallazaSdk.camerasession

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.FACE_CAMERA
import flow.HostFlow.Companion.UPLOAD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is decoded as on a device
class GalleryUploadTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    /**
     * Image file the pick is answered with; the test writes it into the app's cache dir before the
     * flow starts.
     */
    private val picked = File(flow.app.cacheDir, "picked.png")

    /** Taps the camera screen's upload and answers the gallery pick with [picked], then continues on the upload screen. */
    private fun pickFromGallery(camera: String) {
        flow.tap(camera, R.id.gallaza_imageview_camera_preview_session_upload_photo)
        val pick = shadowOf(flow.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The result is delivered for the same intent the activity started, which is how
        // Robolectric matches it to the pending request.
        shadowOf(flow.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        flow.tap(UPLOAD, R.id.gallaza_button_upload_continue)
    }

    @Test
    fun aPhotoPickedFromTheGalleryIsCroppedAndUploaded() {
        val image = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.pickDocument("Passport")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        pickFromGallery(DOCUMENT_CAMERA)
        flow.idleUntil { "FRONT" in flow.session.photos }
        val uploaded = ImageIO.read(flow.session.photos["FRONT"]!!.inputStream())
        // The source is 2000 by 1000, so a crop that keeps the whole picture also keeps the 2.0
        // width-to-height ratio, within 0.01.
        assertEquals(2.0, uploaded.width.toDouble() / uploaded.height, 0.01)
        // Masking each channel with 0xf0 drops the low bits that encoding may shift, so pure red
        // 0xff0000 at the centre still reads as 0xf00000.
        assertEquals("the picked picture is what was sent", 0xf00000, uploaded.getRGB(uploaded.width / 2, uploaded.height / 2) and 0xf0f0f0)

        // The face camera's upload is on again after the document's gallery pick
        pickFromGallery(FACE_CAMERA)
        flow.idleUntil { "FACE" in flow.session.photos }
    }
}
