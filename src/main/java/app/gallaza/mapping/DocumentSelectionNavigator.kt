package app.gallaza.mapping

import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.navigation.models.NavigationFromDocumentSelectionEnum
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo

class DocumentSelectionNavigator(
    private val identificationUserDetailsService: IdentificationUserDetails
) {

    /**
     * The issuing country goes to country selection unless it was skipped and the partner info
     * already provides a country; in that one case the flow ends with CloseSDK.
     */
    fun getDocumentSelectionNavigation(): NavigationFromDocumentSelectionEnum {
        return when (identificationUserDetailsService.issuingCountrySkipped) {
            IssuingCountrySkippedEnum.IssuingCountrySkipped -> when(identificationUserDetailsService.partnerInfo.country) {
                is IssuingCountryInPartnerInfo.IssuingCountryProvided -> NavigationFromDocumentSelectionEnum.CloseSDK
                IssuingCountryInPartnerInfo.IssuingCountryNotProvided -> NavigationFromDocumentSelectionEnum.NavigateToCountrySelection
            }

            IssuingCountrySkippedEnum.IssuingCountryNotSkipped -> NavigationFromDocumentSelectionEnum.NavigateToCountrySelection
        }
    }
}
