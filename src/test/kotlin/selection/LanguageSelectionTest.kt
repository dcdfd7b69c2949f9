package selection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageSelectionTest {
    private val s = SelectionStart()

    @After
    fun stop() = s.stop()

    @Test
    fun v2LanguagePickedFromTheCountryScreenAppliesItsLocaleAndCloses() {
        s.launchV2()
        s.idleUntil { "IdentificationSessionInitialFragment" in s.seen }
        s.fragment("IdentificationSessionInitialFragment")!!.requireView().findViewById<View>(R.id.gallaza_imageview_language_selection_button).performClick()
        s.idleUntil { "LanguageSelectionFragment" in s.seen }
        val lithuanian = s.app.getString(R.string.gallaza_language_selection_view_language_lt_v2)
        val rows = s.fragment("LanguageSelectionFragment")!!.requireView().findViewById<RecyclerView>(R.id.gallaza_recyclerview_language_selection)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.gallaza_textview_language_selection_item_title).text == lithuanian }.performClick()
        s.idleUntil { s.fragment("LanguageSelectionFragment") == null }
        assertEquals("lt", s.app.resources.configuration.locales[0].language)
        assertEquals("lt", GallazaController.getInstance().settings.customLocale)
    }
}
