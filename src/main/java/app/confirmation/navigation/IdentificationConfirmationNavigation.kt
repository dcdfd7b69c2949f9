/*
 * Decides where the back action from the confirmation view leads, based on which earlier selection
 * screens the user actually went through.
 */
package app.confirmation.navigation

import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.confirmation.domain.models.BackNavigationFromConfirmationViewEnum

class IdentificationConfirmationNavigation(
    private val identificationUserDetails: IdentificationUserDetails
) : ConfirmationNavigation {
    /**
     * Branch order matters: the document selection screen wins whenever it was shown, then the
     * country screen, and only when both were skipped does back close the SDK.
     */
    override fun getBackNavigation(): BackNavigationFromConfirmationViewEnum = when {
        !identificationUserDetails.isDocumentSelectionSkipped() -> BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection
        identificationUserDetails.issuingCountrySkipped == IssuingCountrySkippedEnum.IssuingCountryNotSkipped -> BackNavigationFromConfirmationViewEnum.NavigateToCountrySelection
        else -> BackNavigationFromConfirmationViewEnum.CloseSDK
    }
}
