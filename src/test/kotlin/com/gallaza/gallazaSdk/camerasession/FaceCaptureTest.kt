package com.gallaza.gallazaSdk.camerasession

import android.graphics.Bitmap
import android.util.Size
import androidx.camera.core.ImageProxy
import app.camera.config.FaceImageAnalyser
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.FACE_CAMERA
import flow.HostFlow.Companion.FACE_RESULT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaceCaptureTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun afterThePassportTheFaceIsCapturedReviewedAndUploaded() {
        flow.backend.partner.country = "LT" // with the skip setting, the partner's country stands in for the choice
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.capturePassport {
            // A first face photo is taken again from its review
            flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
            flow.tap(FACE_RESULT, R.id.gallaza_imageview_photo_result_retake_photo)
        }
        // Only FRONT and FACE are uploaded: the passport has no back, and the retaken face photo
        // replaces the first.
        assertEquals(listOf("FRONT", "FACE"), flow.session.photos.keys.toList())
        // With every photo up, processing starts, the success screen shows and the host gets the result
        flow.idleUntil { flow.activity.isFinishing }
        // Processing starts exactly once, although a face photo was retaken.
        assertEquals(1, flow.session.processStarts)
        assertEquals("IdentificationSuccessFragment", flow.seen.last())
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(AutoIdentificationStatus.APPROVED, result.autoIdentificationStatus)
    }

    @Test
    fun aFaceFrameAskedForWhileTheLastIsHandedOnIsServedAndFramesKeepComing() {
        val analyser = FaceImageAnalyser(flow.app)
        var closed = 0
        // 64 × 48 × 3 / 2 = 4608 bytes, one YUV 4:2:0 frame: a full luma plane plus two
        // quarter-size chroma planes. The lambda counts frames closed.
        fun frame() = ImageProxy(Size(64, 48), ByteArray(64 * 48 * 3 / 2)) { closed++ }
        var second: Bitmap? = null
        // The shutter is tapped again while the first frame is handed on
        analyser.setBitmapListener { _, _ -> analyser.setBitmapListener { bitmap, _ -> second = bitmap } }
        analyser.analyze(frame())
        analyser.analyze(frame())
        assertNotNull(second)
        // Both frames are closed, so the analyser holds none back and the camera keeps delivering.
        assertEquals(2, closed)
    }
}
