/*
 * Runs a whole V2 identification in which the partner skips waiting for results, with a host
 * handler installed for after the SDK closes. It then checks three things: that the host's
 * fragment is shown, that the handler hears of processing once, and that the host gets the
 * identification result.
 */
package app.identification.end

import androidx.fragment.app.Fragment
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallBackHandlerAfterSDKCloses
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackControllerAfterSDKCloses
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import flow.HostFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AfterCloseHandlerTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    /** The host's waiting screen */
    class HostWaitingFragment : Fragment()

    @Test
    fun withThePartnersSkipOfTheWaitTheHostsFragmentShowsAndItsHandlerHearsOfTheProcessing() {
        val started = mutableListOf<Boolean>()
        // Installed before launch so the flow can consult it when it finishes; the handler
        // supplies the host fragment and records each isAutoIdent it is told about.
        GallazaCallbackControllerAfterSDKCloses.setGallazaCallBackHandlerAfterSDKCloses(object : GallazaCallBackHandlerAfterSDKCloses {
            override fun onGallazaFlowFinished(isFlowFinishedSuccessfully: Boolean) = CustomWaitingFragment.FragmentProvided(HostWaitingFragment())
            override fun onProcessingStarted(isAutoIdent: Boolean) { started += isAutoIdent }
        })
        flow.backend.partner.skipWaitingForResults = true
        // The country is set on the partner because the launch below skips choosing the document
        // issuing country.
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.capturePassport()
        // Waits for the activity to finish, so the fragment check and the host result come after
        // the flow has ended.
        flow.idleUntil { flow.activity.isFinishing }

        // flow.seen is the failure message, so a failed check prints the screens the flow went
        // through.
        assertTrue(flow.seen.toString(), flow.activity.supportFragmentManager.fragments.any { it is HostWaitingFragment })
        // Exactly one onProcessingStarted call is expected, with true.
        assertEquals(listOf(true), started)
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        assertNotNull(data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT))
    }
}
