package app.identification.end

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse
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
}
