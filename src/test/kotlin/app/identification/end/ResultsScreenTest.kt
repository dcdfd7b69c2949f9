/*
 * Drives the legacy flow through a passport capture and checks the end of the results screen. An
 * approved result finishes the activity with the authentication result. A denied result offers the
 * missing step again, and the retaken photo is uploaded.
 */
package app.identification.end

import android.view.View
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultsScreenTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun approvedLegacyIdentificationEndsWithTheAuthenticationResult() {
        flow.launchLegacy { withIssuingCountry("LT") }
        flow.capturePassport()
        flow.idleUntil { flow.activity.isFinishing }
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.AUTHENTICATION_RESULT_CODE, code)
        // The authentication screen must be the last one shown before the activity finishes.
        assertEquals("AuthenticationFragment", flow.seen.last())
        val result = data!!.getParcelableExtra<AuthenticationResultResponse>(GallazaController.ON_AUTHENTICATION_RESULT)!!
        assertEquals("APPROVED", result.identificationStatus)
    }

    @Test
    fun aDeniedStepIsOfferedAgainAndTheRetakeIsUploaded() {
        flow.launchLegacy { withIssuingCountry("LT") }
        // The backend lacks the front when it judges: the result is denied and the front is to be taken again
        flow.capturePassport { flow.session.photos.remove("FRONT") }
        // A lambda, so each call looks the button up again; it is null until the results screen
        // has laid it out.
        val retry = { flow.activity.findViewById<View>(R.id.btnClose) }
        // The safe call keeps a null button from failing the wait before it appears.
        flow.idleUntil { retry()?.visibility == View.VISIBLE }
        retry().performClick()
        // Takes the picture on the camera screen, then confirms it on the result screen.
        flow.tap(DOCUMENT_CAMERA, R.id.takePictureButton)
        flow.tap(DOCUMENT_RESULT, R.id.nextButton)
        // Waits until the retaken front reaches the backend session.
        flow.idleUntil { "FRONT" in flow.session.photos }
        // The activity is still open, since after the retake the flow goes on instead of ending.
        assertEquals(false, flow.activity.isFinishing)
    }
}
