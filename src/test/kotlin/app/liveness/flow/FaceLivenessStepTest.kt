/*
 * Runs the host flow from launch through country and passport choice, confirmation, the document
 * photo and the face photo, with the partner's zoomLiveliness flag on. It asserts that the
 * activity finishes with ERROR_CODE and the backend's LIVENESS_LICENSE_NOT_VALID identifier. It
 * also asserts that ZoomSDK's current customization holds a resolved colour value.
 */
package app.liveness.flow

import androidx.core.content.ContextCompat
import com.facetec.zoom.sdk.ZoomSDK
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import flow.HostFlow.Companion.FACE_CAMERA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The face step's liveness check (partner zoomLiveliness): the passport's front is captured through the camera
 * screens, then the face photo asks for the licence, which the backend refuses.
 */
@RunWith(RobolectricTestRunner::class)
class FaceLivenessStepTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun theRefusedLicenceEndsTheSdkWithItsErrorForTheHostAndTheDefaultLookGoesToTheSdkInColours() {
        // Set on the backend's partner before launching.
        flow.backend.partner.zoomLiveliness = true
        flow.launchV2(manual = false)
        flow.pickCountryV2("Lithuania")
        flow.pickDocument("Passport")
        // Each tap names the screen its button belongs to, in the order the flow is expected to
        // show them.
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        // Waits until the activity is finishing, so its result for the host is set before it is
        // read.
        flow.idleUntil { flow.activity.isFinishing }

        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.ERROR_CODE, code)
        assertEquals("LIVENESS_LICENSE_NOT_VALID", data!!.getParcelableExtra<GallazaErrorResponse>(GallazaController.ON_ERROR)!!.identifier)
        // The SDK's look is in colours, not resource ids
        val colour = ContextCompat.getColor(flow.app, R.color.gallazaSecondColorV2)
        val look = ZoomSDK.currentCustomization
        // ContextCompat.getColor resolves the resource to a colour int, so all three customization
        // fields must equal that int rather than a resource id.
        assertEquals(List(3) { colour }, listOf(look.guidanceCustomization.foregroundColor,
            look.guidanceCustomization.buttonBackgroundDisabledColor, look.resultScreenCustomization.foregroundColor))
    }
}
