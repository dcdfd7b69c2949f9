/*
 * Checks when the country list is skipped: only under the new design, when the settings or the
 * partner ask for the skip and the partner names a country. A skip leads to document selection, or
 * straight to the camera when document selection is off, and back from documents then closes the
 * SDK. Otherwise both start and back go to the country list. The helper builds real settings and
 * partner info, with a settings provider that just hands them out.
 */
package app.gallaza.mapping

import app.data.onboarding.SettingsProvider
import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.navigation.models.CountrySkippingNavigationEnum
import com.gallaza.gallazaSdk.navigation.models.NavigationFromDocumentSelectionEnum
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo.IssuingCountryNotProvided
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo.IssuingCountryProvided
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallaza.idenfysdk.core.networking.models.responseBodies.Personalisation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkipNavigatorsTest {

    private fun userDetails(
        skippedInSettings: Boolean,
        country: IssuingCountryInPartnerInfo,
        showDocumentSelection: Boolean = true,
        skippedByPartner: Boolean = false,
        designV2: Boolean = true,
    ): IdentificationUserDetails {
        val settings = GallazaSettings.GallazaBuilder().withAuthToken("token").build().apply {
            setDesignV2FlowEnabled(designV2)
            // Without this call the settings do not skip the country, so only the partner flag can
            // ask for a skip.
            if (skippedInSettings) setIssuingCountrySkippedEnum(IssuingCountrySkippedEnum.IssuingCountrySkipped)
        }
        // Positional arguments: the document selection flag is the tenth and skippedByPartner the
        // fifteenth; every other value is fixed.
        val partnerInfo = PartnerInfo(
            true, country, emptyList(), false, false, false, 0, false, false, showDocumentSelection,
            Personalisation(false, false), false, false, true, skippedByPartner, false, false, false, false
        )
        val provider = object : SettingsProvider {
            override fun getSdkSettings() = settings
            override fun getInternalSettings() = GallazaInternalSettings()
            // Applied settings are ignored, so the navigators see only what the two getters
            // return.
            override fun applySettings(sdkSettings: GallazaSettings, internalSettings: GallazaInternalSettings) {}
        }
        return IdentificationUserDetails(partnerInfo, settings, provider, emptyList())
    }

    private fun start(details: IdentificationUserDetails) = CountrySkippingNavigator(details).getCountrySkippingNavigation()

    private fun backFromDocuments(details: IdentificationUserDetails) =
        DocumentSelectionNavigator(details).getDocumentSelectionNavigation()

    @Test
    fun aSkippedCountryThatThePartnerGivesSkipsTheCountryList() {
        val details = userDetails(skippedInSettings = true, country = IssuingCountryProvided("LT"))
        assertEquals(CountrySkippingNavigationEnum.NavigateToDocumentSelection, start(details))
        // The country list was never shown, so back from documents leaves the SDK.
        assertEquals(NavigationFromDocumentSelectionEnum.CloseSDK, backFromDocuments(details))

        val withoutDocumentList = userDetails(true, IssuingCountryProvided("LT"), showDocumentSelection = false)
        // With document selection off, the flow goes from the skipped country straight to the
        // camera.
        assertEquals(CountrySkippingNavigationEnum.NavigateToCameraForAnalyzation, start(withoutDocumentList))

        // The partner can ask for the skip too
        val skippedByPartner = userDetails(false, IssuingCountryProvided("LT"), skippedByPartner = true)
        assertEquals(CountrySkippingNavigationEnum.NavigateToDocumentSelection, start(skippedByPartner))
    }

    @Test
    fun theCountryListStaysWhenNotSkippedOrNoCountryIsGiven() {
        // Each case misses at least one condition for the skip, so start and back from documents
        // both lead to the country list.
        for (details in listOf(
            userDetails(false, IssuingCountryProvided("LT")),
            userDetails(false, IssuingCountryNotProvided),
            userDetails(true, IssuingCountryNotProvided),
            // The old design never skips
            userDetails(true, IssuingCountryProvided("LT"), designV2 = false),
        )) {
            assertEquals(CountrySkippingNavigationEnum.NavigateToCountrySelection, start(details))
            assertEquals(NavigationFromDocumentSelectionEnum.NavigateToCountrySelection, backFromDocuments(details))
        }
    }
}
