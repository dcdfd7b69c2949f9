/*
 * Runs two host flows around the face liveness step. The first flow feeds the identification view
 * model's zoom processor a successful session by hand and relays the resulting state to the
 * liveness view model. It then checks that the face map is uploaded only after the face result's
 * next step. The second flow turns on the partner's zoom ID check and expects begin on
 * confirmation to end the activity with the licence error, without reaching the document camera.
 */
package app.liveness.flow

import androidx.lifecycle.ViewModelProvider
import app.identification.viewmodel.IdentificationViewModel
import app.liveness.GallazaLivenessViewModel
import com.facetec.zoom.sdk.ZoomSessionStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.SessionCallbacks
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.faceResult
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import flow.HostFlow.Companion.FACE_CAMERA
import flow.HostFlow.Companion.FACE_RESULT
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
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    /** Behind the licence: the partner's liveness is off, so nothing asks for the licence before the session's result. */
    @Test
    fun aSuccessfulFaceSessionIsUploadedOnceTheFacePhotoIs() {
        // With the country set and the issuing country skipped, no country is picked before the
        // document.
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.pickDocument("Passport")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.waitFor(FACE_CAMERA)
        // ViewModelProvider on the activity returns the activity-scoped view model, so this is the
        // processor held by the flow's own view model.
        val processor = ViewModelProvider(flow.activity)[IdentificationViewModel::class.java].diProvider.zoomCheckSetup
        // Subscribed before processing, so the emitted state is captured.
        val states = processor.resultSubject.test()
        // The callbacks record their calls into a new list, which this test does not check.
        processor.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, "sid"), SessionCallbacks(mutableListOf()))
        // What the liveness view model relays to the face step from its processor
        ViewModelProvider(flow.activity)[GallazaLivenessViewModel::class.java].sessionResponse.value = states.values().single()
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.waitFor(FACE_RESULT)
        // At the face result screen, no liveness face map has reached the backend session yet.
        assertNull(flow.session.livenessFaceMap)

        flow.tap(FACE_RESULT, R.id.gallaza_button_photo_result_next_step)
        // The upload completes asynchronously, so the flow is idled until the face map arrives.
        flow.idleUntil { flow.session.livenessFaceMap != null }
        // One audit trail, matching the single audit trail the processor puts in a successful
        // check.
        assertEquals(1, flow.session.livenessAuditTrail.size)
    }

    /** The partner's liveness ID check starts from the confirmation screen's begin; its refused licence ends the SDK. */
    @Test
    fun beginStartsTheIdCheckAndTheRefusedLicenceEndsTheSdkWithItsErrorForTheHost() {
        // Both partner settings are made before launching, and the flow is launched without manual
        // results.
        flow.backend.partner.useZoomIdCheck = true
        flow.backend.partner.country = "LT"
        flow.launchV2(manual = false) { withDocumentIssuingCountrySkipped() }
        flow.pickDocument("Passport")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        // No tap follows begin, so the activity finishing shows that the ID check alone ended it.
        flow.idleUntil { flow.activity.isFinishing }

        // seen records the screens shown, and the document camera must be absent from it.
        assertFalse(DOCUMENT_CAMERA in flow.seen)
        // Read directly off the shadow activity, rather than through hostResult.
        assertEquals(GallazaController.ERROR_CODE, shadowOf(flow.activity).resultCode)
        val error = shadowOf(flow.activity).resultIntent.getParcelableExtra<GallazaErrorResponse>(GallazaController.ON_ERROR)!!
        assertEquals("LIVENESS_LICENSE_NOT_VALID", error.identifier)
    }
}
