/*
 * Picks where the back action from the camera session goes, based on the user's identification
 * details. If document selection was shown and not skipped, it goes back to document selection.
 * Otherwise it goes back to country selection when the issuing country was not skipped, and closes
 * the SDK in every remaining case.
 */
package app.camera.capture

import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum

class BackActionResolver(
    private val identificationUserDetailsService: IdentificationUserDetails
) : CameraBackHandler {

    override fun getBackAction(): HandleBackActionFromCameraSessionEnum {
        // Comparing with true sends a null result into the else branch, the same as false, so only
        // the country check decides there.
        return if (identificationUserDetailsService.isDocumentSelectionShown() == true) {
            if (!identificationUserDetailsService.isDocumentSelectionSkipped()) {
                HandleBackActionFromCameraSessionEnum.NavigateToDocumentSelection
            } else if (identificationUserDetailsService.issuingCountrySkipped ==
                IssuingCountrySkippedEnum.IssuingCountryNotSkipped
            ) {
                HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection
            } else {
                HandleBackActionFromCameraSessionEnum.CloseSDK
            }
        } else {
            if (identificationUserDetailsService.issuingCountrySkipped ==
                IssuingCountrySkippedEnum.IssuingCountryNotSkipped
            ) {
                HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection
            } else {
                HandleBackActionFromCameraSessionEnum.CloseSDK
            }
        }
    }
}
