/*
 * In the V2 flow, opens the language picker from the country screen and taps the row titled with
 * the Lithuanian string. It then expects the picker fragment to be removed, the application's
 * first configuration locale to be "lt", and the controller's settings to carry "lt" as
 * customLocale.
 */
package selection

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.COUNTRY
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageSelectionTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun v2LanguagePickedFromTheCountryScreenAppliesItsLocaleAndCloses() {
        flow.launchV2()
        flow.tap(COUNTRY, R.id.gallaza_imageview_language_selection_button)
        flow.waitFor(LANGUAGES)
        val lithuanian = flow.app.getString(R.string.gallaza_language_selection_view_language_lt_v2)
        // Only rows currently laid out as children of the list are searched; first throws
        // NoSuchElementException if the Lithuanian row is not among them.
        val rows = flow.fragment(LANGUAGES)!!.requireView().findViewById<RecyclerView>(R.id.gallaza_recyclerview_language_selection)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.gallaza_textview_language_selection_item_title).text == lithuanian }.performClick()
        // The picker counts as closed once its tag no longer resolves to a fragment; idleUntil
        // fails after 300 rounds otherwise.
        flow.idleUntil { flow.fragment(LANGUAGES) == null }
        assertEquals("lt", flow.app.resources.configuration.locales[0].language)
        // The locale must reach both the resources and the controller's settings.
        assertEquals("lt", GallazaController.getInstance().settings.customLocale)
    }

    private companion object {
        const val LANGUAGES = "LanguageSelectionFragment"
    }
}
