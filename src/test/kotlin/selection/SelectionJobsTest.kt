package selection

import org.junit.After
import android.view.View
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
        assertNull("the dialog closes once a country is picked", s.fragment("COUNTRIES_SELECTION_DIALOG_FRAGMENT"))
        assertFalse("one box unticked keeps Start off", start.isEnabled)
        s.tap(R.id.checkBox2)
        assertTrue(start.isEnabled)
        s.tap(R.id.submitButton)
        s.idleUntil { "DocumentSelectionFragment" in s.seen }
        assertEquals("DE", s.session().country)
        s.pickDocument(s.app.getString(R.string.gallaza_documents_selection_list_item_document_type_id_card))
        assertEquals("ID_CARD", s.session().documentType)
    }

    @Test
    fun legacyHostCountrySkipsTheAgreementAndTheCountryAndDocumentTypeReachTheBackend() {
        s.launchLegacy { withIssuingCountry("LT") }
        s.idleUntil { "DocumentSelectionFragment" in s.seen }
        assertFalse("IdentificationSessionInitialFragment" in s.seen)
        s.pickDocument(s.app.getString(R.string.gallaza_documents_selection_list_item_document_type_id_card))
        assertTrue(s.session().started)
        assertEquals("LT", s.session().country)
        assertEquals("ID_CARD", s.session().documentType)
    }

    @Test
    fun theCountryListPutsTheIpCountryFirstAndLeavesOutThePartnersExcludedCountries() {
        s.backend.geoCountry = "DE"
        s.backend.partner.countriesBlacklist.add("FR")
        s.launchV2()
        s.idleUntil { "IdentificationSessionInitialFragment" in s.seen }
        s.view<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        s.idle(1000)
        val names = s.countryNames()
        assertEquals("Germany", names.first())
        s.view<androidx.appcompat.widget.SearchView>(R.id.gallaza_searchview_issuing_country_selection_select_country).setQuery("France", false)
        s.idle()
        assertEquals(emptyList<String>(), s.countryNames())
    }

    @Test
    fun thePartnersCountryWithTheSkipSettingGoesStraightToTheDocumentTypes() {
        s.backend.partner.country = "DE"
        s.launchV2 { withDocumentIssuingCountrySkipped() }
        s.idleUntil { "DocumentSelectionFragment" in s.seen }
        assertFalse("IdentificationSessionInitialFragment" in s.seen)
    }

    @Test
    fun legacyAgreementShowsThePartnersCountryAndStartsWithTheTicksAlone() {
        s.backend.partner.country = "DE"
        s.launchLegacy()
        s.idleUntil { "IdentificationSessionInitialFragment" in s.seen }
        assertEquals("Germany", s.view<android.widget.TextView>(R.id.countries_selection_country).text.toString())
        s.tap(R.id.checkBox)
        s.tap(R.id.checkBox2)
        s.tap(R.id.submitButton)
        s.idleUntil { "DocumentSelectionFragment" in s.seen }
    }
}
