package com.gallaza.gallazaSdk.camerasession

import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentCaptureTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun frontAndBackAreCapturedReviewedAndUploaded() {
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.pickDocument("ID card")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_imageview_photo_result_retake_photo)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.idleUntil { "FRONT" in flow.session.photos }
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.idleUntil { "BACK" in flow.session.photos }
        assertEquals(listOf("FRONT", "BACK"), flow.session.photos.keys.toList())
    }
}
