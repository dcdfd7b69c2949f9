/*
 * Runs V2 identifications whose partner has both manual review flags set, and checks the manual
 * status the host receives after the user continues from a review status screen. The setup
 * launches the flow and picks Lithuania, so each test starts by capturing the passport.
 */
package app.identification.end

import android.view.View
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import com.gallazaSdk.R
import flow.HostFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManualReviewTest {
    private val flow = HostFlow()

    @Before
    fun start() {
        flow.backend.partner.reviewSuccessful = true
        flow.backend.partner.reviewFailed = true
        flow.launchV2()
        flow.pickCountryV2("Lithuania")
    }

    @After
    fun stop() = flow.stop()

    /**
     * Waits until a fragment whose simple class name equals screen is attached, then presses
     * button on it. It waits for the activity to finish, checks the result code and returns the
     * manual status from the result extra.
     */
    private fun continueFrom(screen: String, button: Int): ManualIdentificationStatus {
        // Matching by simple name means a renamed fragment class makes this wait never end.
        flow.idleUntil { flow.activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == screen } }
        flow.activity.findViewById<View>(button).performClick()
        flow.idleUntil { flow.activity.isFinishing }
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        return data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!.manualIdentificationStatus
    }

    @Test
    fun approvedAutomaticResultWaitsForTheManualReviewShowsItApprovedAndContinueEnds() {
        // A full passport capture gives an approved automatic result, which is followed by the
        // manual review screen.
        flow.capturePassport()
        assertEquals(ManualIdentificationStatus.APPROVED,
            continueFrom("ApprovedStatusFragment", R.id.gallaza_button_manual_reviewing_status_approved_continue))
    }

    @Test
    fun deniedResultWithNoAttemptsLeftWaitsForTheManualReviewShowsItFailedAndContinueEnds() {
        flow.session.processStarts = 2 // this start is the last attempt
        // The backend lacks the front when it judges: the result is denied
        flow.capturePassport { flow.session.photos.remove("FRONT") }
        assertEquals(ManualIdentificationStatus.FAILED,
            continueFrom("FailedStatusFragment", R.id.gallaza_button_manual_reviewing_status_failed_continue))
    }
}
