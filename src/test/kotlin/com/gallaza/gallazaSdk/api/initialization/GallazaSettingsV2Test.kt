package com.gallaza.gallazaSdk.api.initialization

import android.os.Parcel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.api.ui.GallazaIdentificationResultsUISettingsV2
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GallazaSettingsV2Test {

    private fun roundTrip(settings: GallazaSettingsV2): GallazaSettingsV2 {
        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return GallazaSettingsV2.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun builtSettingsWithLivenessUISettingsComeBackWhole() {
        val liveness = GallazaLivenessUISettings().apply {
            livenessFrameColor = 0xFF00FF00.toInt()
            livenessFrameWidth = 3
            livenessReadyScreenShowBrandingImage = false
            livenessResultScreenShowUploadProgressBar = null
            livenessResultScreenResultAnimationSuccessBackgroundImage = 42
            livenessIdCheckCustomization = GallazaLivenessUISettings.LivenessIdCheckCustomization(0xFF112233.toInt(), 0)
        }
        val results = GallazaIdentificationResultsUISettingsV2().apply {
            isAdditionalUploadingInformationVisible = true
            isShowErrorSpinnerImmediateRedirect = false
        }
        val ui = GallazaUISettingsV2.GallazaUIBuilderV2().withConfirmationView(true).withLanguageSelection(false)
            .withInstructions(false).withLivenessUISettings(liveness)
            .withGallazaIdentificationResultsUISettingsV2(results).build()
        val settings = GallazaSettingsV2.GallazaBuilderV2().withAuthToken("token-1")
            .withSelectedLocale(GallazaLocaleEnum.LT).withDocumentIssuingCountrySkipped()
            .withGallazaUISettingsV2(ui).build()

        val restored = roundTrip(settings)

        assertEquals("token-1", restored.authToken)
        assertEquals("lt", restored.selectedLocale)
        assertEquals(IssuingCountrySkippedEnum.IssuingCountrySkipped, restored.issuingCountrySkippedEnum)
        val restoredUi = restored.gallazaUISettingsV2
        assertEquals(true, restoredUi.isConfirmationViewNeeded)
        assertEquals(false, restoredUi.isLanguageSelectionNeeded)
        assertEquals(false, restoredUi.areInstructionsNeeded)
        val restoredResults = restoredUi.gallazaIdentificationResultsUISettingsV2
        assertEquals(true, restoredResults.isAdditionalUploadingInformationVisible)
        assertEquals(false, restoredResults.isShowErrorSpinnerImmediateRedirect)
        assertEquals(true, restoredResults.isShowSuccessSpinnerImmediateRedirect)
        val restoredLiveness = restoredUi.gallazaLivenessUISettingsV2!!
        assertEquals(0xFF00FF00.toInt(), restoredLiveness.livenessFrameColor)
        assertEquals(3, restoredLiveness.livenessFrameWidth)
        assertNull(restoredLiveness.livenessFrameBackgroundColor)
        assertEquals(false, restoredLiveness.livenessReadyScreenShowBrandingImage)
        assertNull(restoredLiveness.livenessResultScreenShowUploadProgressBar)
        assertEquals(42, restoredLiveness.livenessResultScreenResultAnimationSuccessBackgroundImage)
        assertEquals(0xFF112233.toInt(), restoredLiveness.livenessIdCheckCustomization.captureFrameStrokeColor)
        assertEquals(0xFF112233.toInt(), restoredLiveness.livenessIdCheckCustomization.buttonBackgroundNormalColor)
    }

    @Test
    fun defaultSettingsComeBackWithTheirDefaults() {
        val restored = roundTrip(GallazaSettingsV2.GallazaBuilderV2().build())

        assertEquals("", restored.authToken)
        assertNull(restored.selectedLocale)
        assertEquals(IssuingCountrySkippedEnum.IssuingCountryNotSkipped, restored.issuingCountrySkippedEnum)
        assertNull(restored.gallazaUISettingsV2.areInstructionsNeeded)
        assertNull(restored.gallazaUISettingsV2.gallazaLivenessUISettingsV2)
        assertEquals(true, restored.gallazaUISettingsV2.isLanguageSelectionNeeded)
    }
}
