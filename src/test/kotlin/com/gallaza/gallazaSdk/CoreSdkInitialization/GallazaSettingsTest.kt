package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GallazaSettingsTest {

    private fun roundTrip(settings: GallazaSettings): GallazaSettings {
        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return GallazaSettings.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun builtSettingsComeBackWholeFromAParcel() {
        val liveness = GallazaLivenessUISettings().apply { livenessFrameColor = 7 }
        val resultsUi = GallazaIdentificationResultsUISettings().apply {
            gallazaResultsSubtitleUISettings.successSubtitle = "Done"
            gallazaResultsSubtitleUISettings.isVisibleOnSuccess = true
            gallazaResultsSubtitleUISettings.visibilitySetAsGone = true
        }
        val ui = GallazaUISettings.GallazaUIBuilder().withTypefacePath("fonts/a.ttf").withCustomLoadingView(12)
            .withInstructions(false).withAppBarLayoutEnabled(false).withLivenessUISettings(liveness)
            .withCustomIdentificationResultsUISettings(resultsUi).build()
        val results = GallazaIdentificationResultsSettings().apply { isErrorResultsViewVisible = false }
        val settings = GallazaSettings.GallazaBuilder().withAuthToken("token-1").withCustomSelectedLocale("lt")
            .withIssuingCountry("LT").withCustomResultsView(true).withUISettings(ui)
            .withCustomIdentificationResultsSettings(results).build()
        settings.setGallazaInitializationMethod(GallazaInitializationMethod.WITH_MANUAL_RESULTS)
        settings.setDesignV2FlowEnabled(true)
        settings.setIssuingCountrySkippedEnum(IssuingCountrySkippedEnum.IssuingCountrySkipped)
        settings.getGallazaUISettings().getGallazaIdentificationResultsUISettings().isAdditionalUploadingInformationVisible = true

        val restored = roundTrip(settings)

        assertEquals("token-1", restored.token)
        assertEquals("lt", restored.customLocale)
        assertEquals("LT", restored.issuingCountry)
        assertEquals(false, restored.setupAgreementFragment)
        assertEquals(true, restored.isCustomIdentificationLayout)
        assertEquals(false, restored.actionBarEnabled)
        assertEquals("fonts/a.ttf", restored.customFontPath)
        assertEquals(12, restored.customResultsViewSpinner)
        assertEquals(-1, restored.customBackgroundPath)
        assertEquals(true, restored.isDesignV2FlowEnabled)
        assertEquals(GallazaInitializationMethod.WITH_MANUAL_RESULTS, restored.gallazaInitializationMethod)
        assertEquals(IssuingCountrySkippedEnum.IssuingCountrySkipped, restored.issuingCountrySkippedEnum)
        assertEquals(false, restored.gallazaIdentificationResultsSettings.isErrorResultsViewVisible)
        assertEquals(true, restored.gallazaIdentificationResultsSettings.isSuccessResultsViewVisible)
        val restoredUi = restored.gallazaUISettings
        assertEquals(12, restoredUi.customResultsViewSpinner)
        assertEquals(false, restoredUi.isActionBarEnabled)
        assertEquals("fonts/a.ttf", restoredUi.customFontPath)
        assertEquals(false, restoredUi.areInstructionsNeeded)
        val restoredResultsUi = restoredUi.gallazaIdentificationResultsUISettings
        assertEquals(true, restoredResultsUi.isAdditionalUploadingInformationVisible)
        assertEquals("Done", restoredResultsUi.gallazaResultsSubtitleUISettings.successSubtitle)
        assertNull(restoredResultsUi.gallazaResultsSubtitleUISettings.loadingSubtitle)
        assertEquals(true, restoredResultsUi.gallazaResultsSubtitleUISettings.isVisibleOnSuccess)
        assertEquals(true, restoredResultsUi.gallazaResultsSubtitleUISettings.visibilitySetAsGone)
        // The liveness UI settings travel only when the optional liveness module is present.
        val livenessModule = runCatching { Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper") }.isSuccess
        assertEquals(if (livenessModule) 7 else null, restoredUi.gallazaLivenessUISettings?.livenessFrameColor)
    }

    @Test
    fun unsetInstructionsAndSpinnerStayUnset() {
        val settings = GallazaSettings.GallazaBuilder().withAuthToken("t").build()
        settings.setGallazaInitializationMethod(GallazaInitializationMethod.REGULAR)

        val restored = roundTrip(settings)

        assertEquals(true, restored.setupAgreementFragment)
        assertNull(restored.issuingCountry)
        assertNull(restored.customResultsViewSpinner)
        assertNull(restored.gallazaUISettings.areInstructionsNeeded)
        assertEquals(GallazaInitializationMethod.REGULAR, restored.gallazaInitializationMethod)
    }
}
