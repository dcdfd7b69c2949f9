package com.gallaza.idenfysdk.core.internal.settings

import android.os.Parcel
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GallazaInternalSettingsTest {

    private fun roundTrip(settings: GallazaInternalSettings): GallazaInternalSettings {
        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return GallazaInternalSettings.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun comesBackWholeFromAParcelWithAndWithoutAnInitializationMethod() {
        val started = roundTrip(GallazaInternalSettings().apply {
            gallazaInitializationMethod = GallazaInitializationMethod.WITH_MANUAL_RESULTS
            setupAgreementFragment = false
            isSessionsStarted = true
        })
        assertEquals(GallazaInitializationMethod.WITH_MANUAL_RESULTS, started.gallazaInitializationMethod)
        assertEquals(false, started.setupAgreementFragment)
        assertEquals(true, started.isSessionsStarted)

        val fresh = roundTrip(GallazaInternalSettings())
        assertNull(fresh.gallazaInitializationMethod)
        assertEquals(true, fresh.setupAgreementFragment)
        assertEquals(false, fresh.isSessionsStarted)
    }
}
