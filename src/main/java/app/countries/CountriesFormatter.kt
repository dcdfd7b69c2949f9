/*
 * Reorders, marks and filters a mutable country list for the country picker, and records the
 * partner's issuing-country choice in the shared AgreementDataHolder view data. formatCountries
 * first moves the IP-detected country to the front, then updates the view data according to the
 * IssuingCountryInPartnerInfo variant, and finally drops the partner-excluded codes. The list
 * passed in is changed in place and is also the list returned inside FormattedCountries.
 */
package app.countries

import app.agreement.store.AgreementDataHolder
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo

class CountriesFormatter(private val agreementDataHolder: AgreementDataHolder) {

    fun formatCountries(
        countriesExcludedByPartner: List<String>?,
        countriesList: MutableList<CountryModel>,
        countryCodeFromIP: String,
        issuingCountryInPartnerInfo: IssuingCountryInPartnerInfo,
    ): FormattedCountries {

        var countryFromApi: CountryModel? = null
        var selectedCountry: CountryModel? = null

        // Matching ignores case. For [A, B, C] with the IP matching C at i=2: add gives [C, A, B,
        // C], and removeAt(3) drops the old copy, leaving [C, A, B]. With no match the list stays
        // as it is and countryFromApi stays null.
        for (i in countriesList.indices) {

            if (countriesList[i].countryCode.equals(countryCodeFromIP, true)) {
                countryFromApi = countriesList[i]
            }

            if (countryFromApi != null) {
                countriesList.add(0, countryFromApi)
                countriesList.removeAt(i + 1)
                break
            }
        }

        if (issuingCountryInPartnerInfo is IssuingCountryInPartnerInfo.IssuingCountryProvided) {
            agreementDataHolder.viewData.value?.setCountryNotProvided(false)
            // The value is reassigned to itself after the in-place change so that the holder's
            // setter runs again.
            agreementDataHolder.viewData.value =
                agreementDataHolder.viewData.value
            // selectedCountry stays null when no code matches, and so does the view data's
            // selected country.
            val issuingCountryCodeFromApi: String = issuingCountryInPartnerInfo.country
            for (country in countriesList) {
                if (country.countryCode.equals(issuingCountryCodeFromApi, true)) {
                    selectedCountry = country
                    agreementDataHolder.viewData.value?.setSelectedCountry(country)
                    // republished only when a matching country was found
                    agreementDataHolder.viewData.value =
                        agreementDataHolder.viewData.value
                    break
                }
            }

        } else if (issuingCountryInPartnerInfo == IssuingCountryInPartnerInfo.IssuingCountryNotProvided) {

            // Any variant other than these two leaves the view data unchanged.
            agreementDataHolder.viewData.value?.setCountryNotProvided(true)
            agreementDataHolder.viewData.value =
                agreementDataHolder.viewData.value

        }

        // These codes must match exactly, unlike the earlier checks, which ignore case. Only the
        // first matching entry is removed for each code.
        countriesExcludedByPartner?.forEach { excludedCode ->
            val indexToRemove = countriesList.indexOfFirst {
                it.countryCode == excludedCode
            }
            if (indexToRemove != -1) {
                countriesList.removeAt(indexToRemove)
            }
        }

        // countryFromApi and selectedCountry are chosen before the exclusion step, so either one
        // can refer to a country that has been filtered out.
        return FormattedCountries(countriesList, countryFromApi, selectedCountry)
    }

    data class FormattedCountries(
        val countriesList: List<CountryModel>,
        val countryFromApi: CountryModel?,
        val selectedCountry: CountryModel?
    )

}
