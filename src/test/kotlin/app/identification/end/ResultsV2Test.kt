/*
 * Runs an approved V2 identification with immediate redirect and checks two things: that the
 * results screen lists the passport's steps, and that the host gets the identification result with
 * an approved automatic status.
 */
package app.identification.end

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import flow.HostFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultsV2Test {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    /**
     * Collects, depth first in child order, the text of every TextView under v, buttons included.
     * Other leaf views add nothing, so a whole window can be searched for labels.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun approvedV2IdentificationWithManualResultsAndImmediateRedirectEndsWithTheIdentificationResult() {
        // Immediate redirect is set on the partner's personalisation before launch, so the flow
        // can read it.
        flow.backend.partner.personalisation.immediateRedirect = true
        flow.launchV2()
        flow.pickCountryV2("Lithuania")
        flow.capturePassport()
        flow.idleUntil { flow.activity.isFinishing }
        assertEquals("AuthenticationFragment", flow.seen.last())
        // The results screen lists the passport's steps
        assertTrue(texts(flow.activity.window.decorView).containsAll(listOf("Passport photo page", "Face photo")))
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(AutoIdentificationStatus.APPROVED, result.autoIdentificationStatus)
    }
}
