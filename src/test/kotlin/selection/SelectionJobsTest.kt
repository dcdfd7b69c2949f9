/*
 * Each test drives a HostFlow through country and document selection and then reads what the
 * backend recorded in its session. The tests cover the V2 screens, the legacy agreement with its
 * two checkboxes and country dialog, and host or partner settings that skip the country step.
 * Backend values such as geoCountry, the partner country and its blacklist are set before launch.
 */
package selection

import android.view.View
import android.widget.TextView
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.COUNTRY
import flow.HostFlow.Companion.DOCUMENTS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectionJobsTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun v2CountryAndDocumentTypeChosenOnTheScreensReachTheBackend() {
        flow.launchV2()
        flow.pickCountryV2("Germany")
        // The name picked on screen, "Germany", is expected to arrive as the code "DE".
        assertEquals("DE", flow.session.country)
        flow.pickDocument("Passport")
        assertEquals("PASSPORT", flow.session.documentType)
    }

    @Test
    fun legacyAgreementTickedWithACountryFromTheDialogStartsAndTheDocumentTypeReachesTheBackend() {
        flow.launchLegacy()
        flow.tap(COUNTRY, R.id.checkBox)
        flow.pickCountryInDialog("Germany")
        // The dialog's tag is written out because HostFlow keeps its constant private.
        assertNull("the dialog closes once a country is picked", flow.fragment("COUNTRIES_SELECTION_DIALOG_FRAGMENT"))
        val start = flow.activity.findViewById<View>(R.id.submitButton)
        // With only the first box ticked, Start stays disabled; the second tick enables it.
        assertFalse("one box unticked keeps Start off", start.isEnabled)
        flow.tap(COUNTRY, R.id.checkBox2)
        assertTrue(start.isEnabled)
        flow.tap(COUNTRY, R.id.submitButton)
        flow.waitFor(DOCUMENTS)
        assertEquals("DE", flow.session.country)
        flow.pickDocument("ID card")
        assertEquals("ID_CARD", flow.session.documentType)
    }

    @Test
    fun legacyHostCountrySkipsTheAgreementAndTheCountryAndDocumentTypeReachTheBackend() {
        // A host-given issuing country means the agreement screen never resumes, which the check
        // on seen confirms.
        flow.launchLegacy { withIssuingCountry("LT") }
        flow.waitFor(DOCUMENTS)
        assertFalse(COUNTRY in flow.seen)
        flow.pickDocument("ID card")
        assertTrue(flow.session.started)
        assertEquals("LT", flow.session.country)
        assertEquals("ID_CARD", flow.session.documentType)
    }

    @Test
    fun legacyWithoutTheInitialViewOrACountrySendsTheChosenDocumentType() {
        flow.launchLegacy { withPresentInitialView(false) }
        flow.waitFor(DOCUMENTS)
        flow.pickDocument("ID card")
        assertEquals("ID_CARD", flow.session.documentType)
    }

    @Test
    fun theCountryListPutsTheIpCountryFirstAndLeavesOutThePartnersExcludedCountries() {
        // Both values are set before launchV2, so they are in place when the SDK loads its country
        // list.
        flow.backend.geoCountry = "DE"
        flow.backend.partner.countriesBlacklist.add("FR")
        flow.launchV2()
        // An empty query lists every country. associateBy keeps row order, so the first key is the
        // first row shown.
        assertEquals("Germany", flow.searchCountries("").keys.first())
        // The blacklisted country yields no rows at all, not even under its own name.
        assertEquals(emptySet<String>(), flow.searchCountries("France").keys)
    }

    @Test
    fun thePartnersCountryWithTheSkipSettingGoesStraightToTheDocumentTypes() {
        flow.backend.partner.country = "DE"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.waitFor(DOCUMENTS)
        assertFalse(COUNTRY in flow.seen)
    }

    @Test
    fun legacyAgreementShowsThePartnersCountryAndStartsWithTheTicksAlone() {
        flow.backend.partner.country = "DE"
        flow.launchLegacy()
        flow.waitFor(COUNTRY)
        assertEquals("Germany", flow.activity.findViewById<TextView>(R.id.countries_selection_country).text.toString())
        // Each tap waits for its view to be shown and enabled, so Start is tapped only after both
        // ticks enable it.
        listOf(R.id.checkBox, R.id.checkBox2, R.id.submitButton).forEach { flow.tap(COUNTRY, it) }
        flow.waitFor(DOCUMENTS)
    }
}
