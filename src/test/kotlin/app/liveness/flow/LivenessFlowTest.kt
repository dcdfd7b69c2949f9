package app.liveness.flow

import androidx.lifecycle.ViewModelProvider
import app.identification.viewmodel.IdentificationViewModel
import app.liveness.GallazaLivenessViewModel
import com.facetec.zoom.sdk.ZoomSessionStatus
import com.gallaza.gallazaSdk.camerasession.CaptureFlow
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_RESULT
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_RESULT
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.SessionCallbacks
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.faceResult
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivenessFlowTest {
    private var flow = CaptureFlow()

    @After
    fun stop() = flow.backend.stop()

    /** Behind the licence: the partner's liveness is off, so nothing asks for the licence before the session's result. */
    @Test
    fun aSuccessfulFaceSessionIsUploadedOnceTheFacePhotoIs() {
        flow.launch()
        flow.chooseDocument(0)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.waitFor(FACE_CAMERA)
        val processor = ViewModelProvider(flow.activity)[IdentificationViewModel::class.java].diProvider.zoomCheckSetup
        val states = processor.resultSubject.test()
        processor.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, "sid"), SessionCallbacks(mutableListOf()))
        // What the liveness view model relays to the face step from its processor
        ViewModelProvider(flow.activity)[GallazaLivenessViewModel::class.java].sessionResponse.value = states.values().single()
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.waitFor(FACE_RESULT)
        assertNull(flow.backend.session(flow.token).livenessFaceMap)

        flow.tap(FACE_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.idleUntil { flow.backend.session(flow.token).livenessFaceMap != null }
        assertEquals(1, flow.backend.session(flow.token).livenessAuditTrail.size)
    }

    /** The partner's liveness ID check starts from the confirmation screen's begin; its refused licence ends the SDK. */
    @Test
    fun beginStartsTheIdCheckAndTheRefusedLicenceEndsTheSdkWithItsErrorForTheHost() {
        flow.backend.stop()
        flow = CaptureFlow(legacy = true)
        flow.backend.partner.useZoomIdCheck = true
        flow.launch()
        flow.chooseDocument(0)
        flow.idleUntil { flow.activity.isFinishing }

        assertFalse(DOCUMENT_CAMERA in flow.seen)
        assertEquals(GallazaController.ERROR_CODE, shadowOf(flow.activity).resultCode)
        val error = shadowOf(flow.activity).resultIntent.getParcelableExtra<GallazaErrorResponse>(GallazaController.ON_ERROR)!!
        assertEquals("LIVENESS_LICENSE_NOT_VALID", error.identifier)
    }
}
