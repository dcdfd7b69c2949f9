/*
 * Turns the V2 instructions on through the UI settings, then walks Germany and Passport to the
 * document camera. There it taps the pager's next-page button and checks that page 1 is current
 * and that the shown title equals the second passport entry of InstructionCatalog.
 */
package selection

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.verification.instructions.InstructionCatalog
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstructionPagesTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun v2PassportInstructionsShowPageByPageOnTheCamera() {
        // Instructions are off unless the host turns them on (CurrentStepUiMapper reads a null setting as off)
        flow.launchV2 { withGallazaUISettingsV2(GallazaUISettingsV2.GallazaUIBuilderV2().withInstructions(true).build()) }
        flow.pickCountryV2("Germany")
        flow.pickDocument("Passport")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.waitFor(DOCUMENT_CAMERA)
        val camera = flow.fragment(DOCUMENT_CAMERA)!!.requireView()
        val pages = camera.findViewById<ViewPager2>(R.id.gallaza_viewpager_camera_session_instructions)
        // The test waits for more than one page so the next button has a page to move to; a null
        // adapter counts as 0.
        flow.idleUntil { (pages.adapter?.itemCount ?: 0) > 1 }
        camera.findViewById<View>(R.id.gallaza_imageview_camera_session_instructions_next_page_button).performClick()
        // A longer idle lets the pager settle on the new page before currentItem and the title are
        // read.
        flow.idle(1000)
        assertEquals(1, pages.currentItem)
        // Index 1 of the catalog matches the pager's currentItem after one tap.
        assertEquals(InstructionCatalog.passportInstructions(flow.app)[1].instructionTitle,
            camera.findViewById<TextView>(R.id.gallaza_textview_camera_session_instructions_current_title).text.toString())
    }
}
