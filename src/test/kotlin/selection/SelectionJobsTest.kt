package selection

import org.junit.After
import android.view.View
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectionJobsTest {
    private val s = SelectionStart()

    @After
    fun stop() = s.stop()

    @Test
    fun v2CountryAndDocumentTypeChosenOnTheScreensReachTheBackend() {
        s.launchV2()
        s.pickCountryV2("Germany")
        assertEquals("DE", s.session().country)
        s.pickDocument("Passport")
        assertEquals("PASSPORT", s.session().documentType)
    }

    @Test
    fun legacyAgreementTickedWithACountryFromTheDialogStartsAndTheDocumentTypeReachesTheBackend() {
        s.launchLegacy()
        s.idleUntil { "IdentificationSessionInitialFragment" in s.seen }
        val start = s.view<View>(R.id.submitButton)
        s.tap(R.id.checkBox)
        s.pickCountryInDialog("Germany")
        assertFalse("one box unticked keeps Start off", start.isEnabled)
        s.tap(R.id.checkBox2)
        assertTrue(start.isEnabled)
        s.tap(R.id.submitButton)
        s.idleUntil { "DocumentSelectionFragment" in s.seen }
        assertEquals("DE", s.session().country)
        s.pickDocument(s.app.getString(R.string.gallaza_documents_selection_list_item_document_type_id_card))
        assertEquals("ID_CARD", s.session().documentType)
    }
}
