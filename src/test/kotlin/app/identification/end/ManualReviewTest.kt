package app.identification.end

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManualReviewTest {
    private val flow = EndOfFlow(partner = { reviewSuccessful = true; reviewFailed = true }) { host, token ->
        GallazaController.getInstance().initializeGallazaSDKV2WithManual(host, 7, GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).build())
    }

    @After
    fun stop() = flow.stop()

    @Test
    fun approvedAutomaticResultWaitsForTheManualReviewShowsItApprovedAndContinueEnds() {
        flow.uploadedPassport()
        flow.idleUntil { flow.sdk.get().supportFragmentManager.fragments.any { it.javaClass.simpleName == "ApprovedStatusFragment" } }
        flow.sdk.get().findViewById<android.view.View>(R.id.gallaza_button_manual_reviewing_status_approved_continue).performClick()
        flow.idleUntil { flow.sdk.get().isFinishing }
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(ManualIdentificationStatus.APPROVED, result.manualIdentificationStatus)
    }

    @Test
    fun deniedResultWithNoAttemptsLeftWaitsForTheManualReviewShowsItFailedAndContinueEnds() {
        flow.session.processStarts = 2 // this start is the last attempt
        flow.uploadedPassport(missing = "FACE")
        flow.idleUntil { flow.sdk.get().supportFragmentManager.fragments.any { it.javaClass.simpleName == "FailedStatusFragment" } }
        flow.sdk.get().findViewById<android.view.View>(R.id.gallaza_button_manual_reviewing_status_failed_continue).performClick()
        flow.idleUntil { flow.sdk.get().isFinishing }
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(ManualIdentificationStatus.FAILED, result.manualIdentificationStatus)
    }
}
