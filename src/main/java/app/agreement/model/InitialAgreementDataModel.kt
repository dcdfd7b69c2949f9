package app.agreement.model

import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel

/**
 * InitialAgreementDataModel class holds all mutable data of the initial agreement screen
 *
 * @property isCheckBox1Enabled, true - checked, false - otherwise
 * @property isCheckBox2Enabled, true - checked, false - otherwise
 * @property isStartSessionButtonEnabled, true - enabled, false - otherwise
 * @property isStartSessionButtonActive, true - active, false - otherwise
 * @property isCountrySelectionEnabled, true - active, false - otherwise
 * @property selectedCountryFromList, country that is selected, if null -> no country has been selected yet
 * @property selectedCountryFromPartnerInfo, selected country within partner info block
 * @property [errorMessageId], if error, id of the error message
 */
data class InitialAgreementDataModel(
    var isCheckBox1Enabled: Boolean = false,
    var isCheckBox2Enabled: Boolean = false,
    var isStartSessionButtonEnabled: Boolean = false,
    var isStartSessionButtonActive: Boolean = false,
    var isCountrySelectionEnabled: Boolean = true,
    var selectedCountryFromList: CountryModel? = null,
    var selectedCountryFromPartnerInfo: CountryModel? = null,
    var errorMessageId: Int? = null,
    var isVisibleOnScreen: Boolean = false,
) {
    fun setCountryNotProvided(notProvided: Boolean) {
        isCountrySelectionEnabled = notProvided
    }

    fun setSelectedCountry(country: CountryModel) {
        selectedCountryFromPartnerInfo = country
    }

    fun selectCountry(country: CountryModel) {
        selectedCountryFromList = country
    }


    /**
     * This replaces the generated toString, so a property added to the constructor is not printed
     * unless it is listed here by hand. Every property is a var: the view model edits the instance
     * it receives in place, and copy() is how to get a separate instance.
     */
    override fun toString(): String {
        return "InitialAgreementDataModel(" +
                "isCheckBox1Enabled=$isCheckBox1Enabled, " +
                "isCheckBox2Enabled=$isCheckBox2Enabled, " +
                "isStartSessionButtonEnabled=$isStartSessionButtonEnabled, " +
                "isStartSessionButtonActive=$isStartSessionButtonActive, " +
                "isCountrySelectionEnabled=$isCountrySelectionEnabled, " +
                "selectedCountryFromList=$selectedCountryFromList, " +
                "selectedCountryFromPartnerInfo=$selectedCountryFromPartnerInfo, " +
                "errorMessageId=$errorMessageId, " +
                "isVisibleOnScreen=$isVisibleOnScreen" +
                ")"
    }
}
