package app.identification.end

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultsV2DefaultTest {
    private val flow = EndOfFlow { host, token ->
        GallazaController.getInstance().initializeGallazaSDKV2WithManual(host, 7, GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).build())
    }

    @After
    fun stop() = flow.stop()

    @Test
    fun approvedV2IdentificationEndsWithTheIdentificationResult() {
        flow.uploadedPassport()
        flow.idleUntil { flow.sdk.get().isFinishing }
        // The success screen is shown before the result goes out, and the face camera is not reopened
        assertEquals("IdentificationSuccessFragment", flow.seen.last())
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(AutoIdentificationStatus.APPROVED, result.autoIdentificationStatus)
    }
}
