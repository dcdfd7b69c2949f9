/*
 * Writes a GallazaErrorResponse to a Parcel, rewinds and rebuilds it through CREATOR, and checks
 * that the identifier and message come back.
 */
package com.gallaza.gallazaSdk.SdkResponseModels

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GallazaErrorResponseTest {

    @Test
    fun comesBackWholeFromAParcel() {
        val parcel = Parcel.obtain()
        GallazaErrorResponse("SESSION_EXPIRED", "The session has expired").writeToParcel(parcel, 0)
        // Rewinds so that CREATOR reads from the first value written.
        parcel.setDataPosition(0)

        val restored = GallazaErrorResponse.CREATOR.createFromParcel(parcel)

        assertEquals("SESSION_EXPIRED", restored.identifier)
        assertEquals("The session has expired", restored.message)
        parcel.recycle()
    }
}
