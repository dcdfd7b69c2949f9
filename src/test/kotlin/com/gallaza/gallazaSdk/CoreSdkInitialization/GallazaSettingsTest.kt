/*
 * Builds GallazaSettings with the builder and three setters, writes it to a Parcel, rewinds and
 * rebuilds it through CREATOR. Several values come back under properties named differently from
 * the builder methods. The assertions pair each input with the property that must carry it, on
 * both the settings and the nested UI settings.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GallazaSettingsTest {

    @Test
    fun builtSettingsComeBackWholeFromAParcel() {
        // Frame colour 7 is checked on the restored liveness UI settings at the end.
        val liveness = GallazaLivenessUISettings().apply { livenessFrameColor = 7 }
        // withCustomLoadingView(12) comes back as customResultsViewSpinner, and
        // withInstructions(false) as areInstructionsNeeded false and setupAgreementFragment false.
        val ui = GallazaUISettings.GallazaUIBuilder().withTypefacePath("fonts/a.ttf").withCustomLoadingView(12)
            .withInstructions(false).withAppBarLayoutEnabled(false).withLivenessUISettings(liveness).build()
        val settings = GallazaSettings.GallazaBuilder().withAuthToken("token-1").withCustomSelectedLocale("lt")
            .withIssuingCountry("LT").withCustomResultsView(true).withUISettings(ui).build()
        // These are set after build, so they must survive the parcel too.
        settings.setGallazaInitializationMethod(GallazaInitializationMethod.WITH_MANUAL_RESULTS)
        settings.setDesignV2FlowEnabled(true)
        settings.setIssuingCountrySkippedEnum(IssuingCountrySkippedEnum.IssuingCountrySkipped)

        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        // Rewinds to the start, so reading begins at the first value written.
        parcel.setDataPosition(0)
        val restored = GallazaSettings.CREATOR.createFromParcel(parcel)
        // The parcel is recycled once the settings are rebuilt from it, before any assertion.
        parcel.recycle()

        assertEquals("token-1", restored.token)
        assertEquals("lt", restored.customLocale)
        assertEquals("LT", restored.issuingCountry)
        assertEquals(false, restored.setupAgreementFragment)
        assertEquals(true, restored.isCustomIdentificationLayout)
        assertEquals(false, restored.actionBarEnabled)
        assertEquals("fonts/a.ttf", restored.customFontPath)
        assertEquals(12, restored.customResultsViewSpinner)
        // No background was set, so -1 is expected.
        assertEquals(-1, restored.customBackgroundPath)
        assertEquals(true, restored.isDesignV2FlowEnabled)
        assertEquals(GallazaInitializationMethod.WITH_MANUAL_RESULTS, restored.gallazaInitializationMethod)
        assertEquals(IssuingCountrySkippedEnum.IssuingCountrySkipped, restored.issuingCountrySkippedEnum)
        val restoredUi = restored.gallazaUISettings
        assertEquals(12, restoredUi.customResultsViewSpinner)
        assertEquals(false, restoredUi.isActionBarEnabled)
        assertEquals("fonts/a.ttf", restoredUi.customFontPath)
        assertEquals(false, restoredUi.areInstructionsNeeded)
        // The liveness module (its stand-in) is present, so the liveness UI settings travel
        assertEquals(7, restoredUi.gallazaLivenessUISettings!!.livenessFrameColor)
    }
}
