package app.identification.end

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse
import android.Manifest
import android.view.View
import org.robolectric.Shadows.shadowOf
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultsScreenTest {
    private val flow = EndOfFlow { host, token ->
        GallazaController.getInstance().startActivityForResult(host, 7, GallazaSettings.GallazaBuilder().withAuthToken(token).build())
    }

    @After
    fun stop() = flow.stop()

    @Test
    fun approvedLegacyIdentificationEndsWithTheAuthenticationResult() {
        flow.uploadedPassport()
        flow.idleUntil { flow.sdk.get().isFinishing }
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.AUTHENTICATION_RESULT_CODE, code)
        assertEquals("AuthenticationFragment", flow.seen.last())
        val result = data!!.getParcelableExtra<AuthenticationResultResponse>(GallazaController.ON_AUTHENTICATION_RESULT)!!
        assertEquals("APPROVED", result.identificationStatus)
    }

    @Test
    fun aDeniedStepIsOfferedAgainAndTheRetakeIsUploaded() {
        shadowOf(flow.app).grantPermissions(Manifest.permission.CAMERA)
        flow.uploadedPassport(missing = "FACE")
        val retry = { flow.sdk.get().findViewById<View>(R.id.btnClose) }
        flow.idleUntil { retry()?.visibility == View.VISIBLE }
        retry().performClick()
        flow.tap("FACE_CAMERA_SESSION_FRAGMENT", R.id.takePictureButton)
        flow.tap("FACE_CAMERA_RESULT_FRAGMENT", R.id.nextButton)
        flow.idleUntil { "FACE" in flow.session.photos }
        assertEquals(false, flow.sdk.get().isFinishing)
    }
}
