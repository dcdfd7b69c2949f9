/*
 * Checks where back leads from the confirmation screen for a single passport document. It goes to
 * document selection while that screen is shown or the old design is on, else to country selection
 * while that is shown, else out of the SDK.
 */
package app.confirmation.navigation

import app.confirmation.mapper.partnerInfo
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.confirmation.domain.models.BackNavigationFromConfirmationViewEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdentificationConfirmationNavigationTest {

    /**
     * Builds real settings and user details from the design flag and the two partner skip flags,
     * then asks the navigation for its answer.
     */
    private fun backFrom(designV2: Boolean, skipDocumentSelection: Boolean, skipCountrySelection: Boolean): BackNavigationFromConfirmationViewEnum {
        val settings = GallazaSettings.GallazaBuilder().withAuthToken("token").build()
        settings.setDesignV2FlowEnabled(designV2)
        val documents = listOf(DocumentTypeClass(DocumentTypeEnum.PASSPORT, mutableListOf("FRONT"), mutableListOf("FRONT")))
        val details = IdentificationUserDetails(
            partnerInfo(skipDocumentSelection = skipDocumentSelection, skipCountrySelection = skipCountrySelection),
            settings, StoreUserDetailsImpl(), documents
        )
        return IdentificationConfirmationNavigation(details).getBackNavigation()
    }

    @Test
    fun backGoesToTheLastSelectionScreenThatWasShownOrClosesTheSdk() {
        // Under the old design, back goes to document selection even though the partner skips both
        // lists.
        assertEquals(BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection, backFrom(false, true, true))
        assertEquals(BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection, backFrom(true, false, true))
        // Document selection is checked first, so back reaches the country list only once document
        // selection is skipped.
        assertEquals(BackNavigationFromConfirmationViewEnum.NavigateToCountrySelection, backFrom(true, true, false))
        assertEquals(BackNavigationFromConfirmationViewEnum.CloseSDK, backFrom(true, true, true))
    }
}
