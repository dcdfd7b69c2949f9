/*
 * Launches the SDK through HostFlow in both the legacy and the V2 style. It checks which toolbar
 * the activity inflates and that the splash screen comes before the country choice. It also checks
 * what the host receives after the user leaves through the back-press dialog. Legacy gives
 * USER_EXIT_CODE with ExitCode(1), while V2 with manual results cancels the backend session and
 * reports a FAILED identification.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.gallaza.gallazaSdk.SdkResponseModels.ExitCode
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.COUNTRY
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GallazaControllerStartTest {

    private val flow = HostFlow()
    private val app = flow.app

    @After
    fun stop() = flow.stop()

    /**
     * Presses back and confirms the abort through the dialog's negative button. It then waits for
     * the activity to finish and returns the host's result code and intent.
     */
    private fun exitThroughBackDialog(): Pair<Int, Intent?> {
        flow.activity.onBackPressed()
        // Idling lets the dialog be shown before ShadowDialog looks up the latest one.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button is expected to carry the abort label.
        assertEquals(app.getString(R.string.gallaza_alert_positive_button_abort_identification_information),
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        flow.idleUntil { flow.activity.isFinishing }
        return flow.hostResult()
    }

    @Test
    fun legacyLaunchShowsTheSplashThenTheAgreementAndBackExitsAsUserExit() {
        flow.launchLegacy()
        // The legacy layout has its own root toolbar id, and the V2 test checks the common toolbar
        // instead.
        assertNotNull(flow.activity.findViewById(R.id.gallaza_toolbar_activity_main_root))
        flow.waitFor(COUNTRY)
        // seen lists screens in the order shown, so the splash must come first.
        assertEquals("SplashScreenFragment", flow.seen.first())
        val (code, data) = exitThroughBackDialog()
        assertEquals(GallazaController.USER_EXIT_CODE, code)
        assertEquals(ExitCode(1), data!!.getSerializableExtra(GallazaController.ON_USER_EXIT))
    }

    @Test
    fun v2LaunchWithManualResultsShowsTheCountryChoiceAndBackCancelsTheIdentification() {
        flow.launchV2()
        assertNotNull(flow.activity.findViewById(R.id.gallaza_toolbar_common))
        flow.waitFor(COUNTRY)
        assertEquals("SplashScreenFragment", flow.seen.first())
        // With manual results the exit cancels the identification at the backend, and the host gets it as failed
        val (code, data) = exitThroughBackDialog()
        // The backend session must be marked cancelled as part of the exit.
        assertTrue(flow.session.cancelled)
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(AutoIdentificationStatus.FAILED, result.autoIdentificationStatus)
    }
}
