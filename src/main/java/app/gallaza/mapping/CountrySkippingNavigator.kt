package app.gallaza.mapping

import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.navigation.models.CountrySkippingNavigationEnum
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo

class CountrySkippingNavigator(
    private val identificationUserDetailsService: IdentificationUserDetails
) {

    /**
     * A country counts as settled only when it was skipped and the partner info provides it;
     * every other case goes to country selection. With a settled country, isShowDocumentSelection
     * picks document selection over going straight to the camera.
     */
    fun getCountrySkippingNavigation(): CountrySkippingNavigationEnum {
        return when (identificationUserDetailsService.issuingCountrySkipped) {
            IssuingCountrySkippedEnum.IssuingCountrySkipped -> when(identificationUserDetailsService.partnerInfo.country) {
                is IssuingCountryInPartnerInfo.IssuingCountryProvided ->
                    if (identificationUserDetailsService.partnerInfo.isShowDocumentSelection) {
                        CountrySkippingNavigationEnum.NavigateToDocumentSelection
                    } else {
                        CountrySkippingNavigationEnum.NavigateToCameraForAnalyzation
                    }

                IssuingCountryInPartnerInfo.IssuingCountryNotProvided -> CountrySkippingNavigationEnum.NavigateToCountrySelection
            }

            IssuingCountrySkippedEnum.IssuingCountryNotSkipped -> CountrySkippingNavigationEnum.NavigateToCountrySelection
        }
    }
}
