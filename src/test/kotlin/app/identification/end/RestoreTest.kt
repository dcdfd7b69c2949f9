package app.identification.end

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestoreTest {
    private val flow = EndOfFlow(partner = { reviewSuccessful = true }) { host, token ->
        GallazaController.getInstance().initializeGallazaSDKV2WithManual(host, 7, GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).build())
    }

    @After
    fun stop() = flow.stop()

    @Test
    fun theActivityRestoredFromItsSavedStateOnTheManualOutcomeEndsWithTheSavedResult() {
        flow.uploadedPassport()
        flow.idleUntil { flow.sdk.get().supportFragmentManager.fragments.any { it.javaClass.simpleName == "ApprovedStatusFragment" } }
        flow.restore()
        flow.idleUntil { flow.sdk.get().isFinishing }
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(AutoIdentificationStatus.APPROVED, result.autoIdentificationStatus)
        assertEquals(ManualIdentificationStatus.APPROVED, result.manualIdentificationStatus)
    }
}
