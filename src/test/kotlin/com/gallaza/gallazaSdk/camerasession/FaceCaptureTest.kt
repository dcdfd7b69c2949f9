package com.gallaza.gallazaSdk.camerasession

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.FACE_CAMERA
import flow.HostFlow.Companion.FACE_RESULT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceCaptureTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun legacyFaceIsCapturedReviewedAndUploaded() {
        flow.launchLegacy { withIssuingCountry("LT") }
        flow.capturePassport()
        assertEquals(listOf("FRONT", "FACE"), flow.session.photos.keys.toList())
    }

    @Test
    fun afterThePassportTheFaceIsCapturedReviewedAndUploaded() {
        flow.backend.partner.country = "LT" // with the skip setting, the partner's country stands in for the choice
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.capturePassport {
            // A first face photo is taken again from its review
            flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
            flow.tap(FACE_RESULT, R.id.gallaza_imageview_photo_result_retake_photo)
        }
        assertEquals(listOf("FRONT", "FACE"), flow.session.photos.keys.toList())
        // With every photo up, processing starts and the identification ends with its result for the host
        flow.idleUntil { flow.activity.isFinishing }
        assertEquals(1, flow.session.processStarts)
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadowOf(flow.activity).resultCode)
    }
}
