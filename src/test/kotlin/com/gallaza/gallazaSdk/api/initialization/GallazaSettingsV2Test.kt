/*
 * Round-trips a fully built GallazaSettingsV2 through an Android Parcel under Robolectric and
 * checks that every field set on it comes back with the same value, including the nested
 * GallazaUISettingsV2 and its GallazaLivenessUISettings. The two builders make the settings and
 * writeToParcel stores them. The parcel is rewound, and CREATOR.createFromParcel reads the values
 * back in the order they were written.
 */
package com.gallaza.gallazaSdk.api.initialization

import android.os.Parcel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GallazaSettingsV2Test {

    @Test
    fun builtSettingsWithLivenessUISettingsComeBackWhole() {
        val liveness = GallazaLivenessUISettings().apply {
            // As a Long, 0xFF00FF00 is larger than Int.MAX_VALUE, so toInt() keeps its low 32 bits
            // and gives the negative Int that Android colour ints use.
            livenessFrameColor = 0xFF00FF00.toInt()
            livenessReadyScreenShowBrandingImage = false
            // A null Boolean is set on purpose, so the round trip has to keep null apart from
            // false.
            livenessResultScreenShowUploadProgressBar = null
            livenessIdCheckCustomization = GallazaLivenessUISettings.LivenessIdCheckCustomization(0xFF112233.toInt(), 0)
        }
        val ui = GallazaUISettingsV2.GallazaUIBuilderV2().withConfirmationView(true).withLanguageSelection(false)
            .withInstructions(false).withLivenessUISettings(liveness).build()
        val settings = GallazaSettingsV2.GallazaBuilderV2().withAuthToken("token-1")
            .withSelectedLocale(GallazaLocaleEnum.LT).withDocumentIssuingCountrySkipped()
            .withGallazaUISettingsV2(ui).build()

        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        // Writing leaves the data position at the end of the data; without rewinding to 0,
        // createFromParcel would start reading past everything that was written.
        parcel.setDataPosition(0)
        val restored = GallazaSettingsV2.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals("token-1", restored.authToken)
        // The locale goes in as the enum LT and comes back as the string "lt", so the settings
        // carry the locale as a lowercase code.
        assertEquals("lt", restored.selectedLocale)
        assertEquals(IssuingCountrySkippedEnum.IssuingCountrySkipped, restored.issuingCountrySkippedEnum)
        val restoredUi = restored.gallazaUISettingsV2
        assertEquals(true, restoredUi.isConfirmationViewNeeded)
        assertEquals(false, restoredUi.isLanguageSelectionNeeded)
        assertEquals(false, restoredUi.areInstructionsNeeded)
        val restoredLiveness = restoredUi.gallazaLivenessUISettingsV2!!
        assertEquals(0xFF00FF00.toInt(), restoredLiveness.livenessFrameColor)
        // The frame background colour was never set, and the test expects null back rather than
        // any default colour.
        assertNull(restoredLiveness.livenessFrameBackgroundColor)
        assertEquals(false, restoredLiveness.livenessReadyScreenShowBrandingImage)
        assertNull(restoredLiveness.livenessResultScreenShowUploadProgressBar)
        assertEquals(0xFF112233.toInt(), restoredLiveness.livenessIdCheckCustomization.captureFrameStrokeColor)
    }
}
