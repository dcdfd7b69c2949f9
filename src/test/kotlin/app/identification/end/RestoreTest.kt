/*
 * Checks that an identification whose result has arrived but has not yet been handed to the host
 * survives the system saving and destroying the SDK activity. The check covers two things: the
 * host's custom font is still applied after the restore, and the restored activity delivers the
 * approved authentication result.
 */
package app.identification.end

import android.os.Bundle
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUISettings
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import flow.HostFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestoreTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    // The host's font is on the toolbar title
    private fun assertCustomFont(sdk: GallazaMainActivity) =
        assertSame(GallazaController.getInstance().settings.customRegularFont!!, sdk.toolbarTitle!!.typeface)

    @Test
    fun aFinishedResultReachesTheHostAfterTheActivityIsSavedAndRestored() {
        flow.launchLegacy {
            // The custom typeface path gives the toolbar title a font that can be compared by
            // identity after the restore.
            withIssuingCountry("LT").withUISettings(GallazaUISettings.GallazaUIBuilder().withTypefacePath("fonts/hkgrotesk_bold.ttf").build())
        }
        assertCustomFont(flow.activity)
        flow.capturePassport()
        // The result is in and the SDK waits before it hands it on; the system saves and ends the activity
        flow.idleUntil { flow.activity.gallazaMainViewModel.storeIdentificationCallbackStatus.authenticationResult != null }
        val state = Bundle()
        // Goes through pause, stop, save and destroy in the order the system would, so the Bundle
        // holds what the activity saves on its way out.
        flow.sdk.pause().stop().saveInstanceState(state).destroy()
        // Reusing the original intent together with the saved state gives the same launch data
        // that a system-recreated activity would receive.
        val restored = Robolectric.buildActivity(GallazaMainActivity::class.java, flow.sdk.intent).setup(state).get()
        assertCustomFont(restored)
        flow.idleUntil { restored.isFinishing }
        // The result is read from the restored activity, since the first one was destroyed without
        // finishing.
        val (code, data) = flow.hostResult(restored)
        assertEquals(GallazaController.AUTHENTICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<AuthenticationResultResponse>(GallazaController.ON_AUTHENTICATION_RESULT)!!
        assertEquals("APPROVED", result.identificationStatus)
    }
}
