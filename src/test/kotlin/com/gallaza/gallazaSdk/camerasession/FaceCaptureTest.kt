package com.gallaza.gallazaSdk.camerasession

import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_RESULT
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_RESULT
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceCaptureTest {
    private lateinit var flow: CaptureFlow

    @After
    fun stop() = flow.backend.stop()

    @Test
    fun legacyFaceIsCapturedReviewedAndUploaded() {
        flow = CaptureFlow(legacy = true)
        flow.launch()
        flow.chooseDocument(0)
        flow.tap(DOCUMENT_CAMERA, R.id.takePictureButton)
        flow.tap(DOCUMENT_RESULT, R.id.nextButton)
        flow.tap(FACE_CAMERA, R.id.takePictureButton)
        flow.tap(FACE_RESULT, R.id.nextButton)
        flow.idleUntil { "FACE" in flow.backend.session(flow.token).photos }
        assertEquals(listOf("FRONT", "FACE"), flow.backend.session(flow.token).photos.keys.toList())
    }

    @Test
    fun afterThePassportTheFaceIsCapturedReviewedAndUploaded() {
        flow = CaptureFlow()
        flow.launch()
        flow.chooseDocument(0)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(FACE_RESULT, R.id.gallaza_imageview_photo_result_retake_photo)
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(FACE_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.idleUntil { "FACE" in flow.backend.session(flow.token).photos }
        assertEquals(listOf("FRONT", "FACE"), flow.backend.session(flow.token).photos.keys.toList())
        // With every photo up, processing starts and the identification ends with its result for the host
        flow.idleUntil { flow.activity.isFinishing }
        assertEquals(1, flow.backend.session(flow.token).processStarts)
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadowOf(flow.activity).resultCode)
    }
}
