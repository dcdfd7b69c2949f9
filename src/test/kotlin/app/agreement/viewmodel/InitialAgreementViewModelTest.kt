/*
 * Checks when the agreement screen's view model turns the start-session button on. Both terms
 * checkboxes must be ticked, and an issuing country must be known, either picked from the list
 * through CountryChoiceViewModel or fixed by the partner through CountriesFormatter. Both routes
 * write into the shared AgreementDataHolder, and the view model's state reflects it. setUp
 * therefore puts fresh view data into the holder before each test.
 */
package app.agreement.viewmodel

import app.agreement.model.InitialAgreementDataModel
import app.agreement.store.AgreementDataHolder
import app.countries.CountriesFormatter
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo
import com.gallazaSdk.R
import countryselection.viewmodel.CountryChoiceViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitialAgreementViewModelTest {

    private val viewModel = InitialAgreementViewModel()
    /**
     * One CountryModel per CountryEnum constant, built with the Robolectric application; tests
     * pick a country by code or by index.
     */
    private val countries = CountryEnum.values().map { CountryModel(RuntimeEnvironment.getApplication(), it, true) }.toMutableList()

    @Before
    fun setUp() {
        AgreementDataHolder.viewData.value = InitialAgreementDataModel()
        // The agreement screen observes the view model while it is shown
        viewModel.viewState.observeForever {}
    }

    // The holder outlives the test, as it outlives a session: clear it as the activity does when the agreement closes
    @After
    fun clear() = AgreementDataHolder.resetFlags()

    // What the two checkboxes' listeners do
    private fun tick(box1: Boolean, box2: Boolean) {
        viewModel.viewState.value?.isCheckBox1Enabled = box1
        viewModel.updateAgreementData(viewModel.viewState.value)
        viewModel.viewState.value?.isCheckBox2Enabled = box2
        viewModel.updateAgreementData(viewModel.viewState.value)
    }

    private val state get() = viewModel.viewState.value!!

    @Test
    fun bothTermsTickedAndACountryPickedTurnStartOn() {
        // A separate CountryChoiceViewModel makes the pick, and the assertion below shows it
        // reaching this view model through the holder.
        CountryChoiceViewModel().selectCountry(countries.first { it.countryCode == "LT" })
        // A country alone is not enough while no box is ticked.
        assertFalse(state.isStartSessionButtonEnabled)
        tick(true, true)
        assertTrue(state.isStartSessionButtonEnabled)
        assertTrue(state.isStartSessionButtonActive)
        assertEquals("LT", state.selectedCountryFromList!!.countryCode)
    }

    @Test
    fun anUntickedBoxOrNoCountryKeepsStartOff() {
        CountryChoiceViewModel().selectCountry(countries[0])
        tick(true, true)
        // Unticking box 2 after both were ticked turns the button off and sets the terms error.
        tick(true, false)
        assertFalse(state.isStartSessionButtonEnabled)
        assertEquals(R.string.gallaza_error_message_agree_with_terms_of_service, state.errorMessageId)
        // Box 1 unticked on its own also keeps the button off.
        tick(false, true)
        assertFalse(state.isStartSessionButtonEnabled)

        // The partner's country, set by the formatter, stands in for a picked one
        AgreementDataHolder.resetFlags()
        // The partner gives a lowercase "de", which reads back below as "DE".
        CountriesFormatter(AgreementDataHolder).formatCountries(
            null, countries, "", IssuingCountryInPartnerInfo.IssuingCountryProvided("de")
        )
        assertEquals("DE", state.selectedCountryFromPartnerInfo!!.countryCode)
        // A partner country turns the country list off. With both boxes ticked, the button turns
        // on without any picked country.
        assertFalse(state.isCountrySelectionEnabled)
        tick(true, true)
        assertTrue(state.isStartSessionButtonEnabled)
        tick(true, false)
        assertFalse(state.isStartSessionButtonEnabled)

        // Fresh view data drops both countries, so ticking both boxes leaves the button off with
        // the country error.
        AgreementDataHolder.viewData.value = InitialAgreementDataModel()
        tick(true, true)
        assertFalse(state.isStartSessionButtonEnabled)
        assertEquals(R.string.gallaza_error_message_select_your_document_issuing_country_message, state.errorMessageId)
    }
}
