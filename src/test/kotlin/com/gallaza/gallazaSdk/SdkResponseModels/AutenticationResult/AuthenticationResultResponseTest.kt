/*
 * Round-trips AuthenticationResultResponse through a Parcel with an ErrorMessage and without one.
 * The raw status string, the enum status and the chosen language fields must come back, and a null
 * message must stay null.
 */
package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult

import android.os.Parcel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthenticationResultResponseTest {

    /**
     * Writes, rewinds and rebuilds through CREATOR, recycling the parcel only after the new object
     * is read.
     */
    private fun roundTrip(response: AuthenticationResultResponse): AuthenticationResultResponse {
        val parcel = Parcel.obtain()
        response.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return AuthenticationResultResponse.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun comesBackWholeWithAndWithoutAnErrorMessage() {
        // Twelve positional fields, of which only the 1st, 2nd and 10th are set. They are read
        // back below as en, lt and sv.
        val message = ErrorMessage("Denied", "Atmesta", null, null, null, null, null, null, null, "Nekad", null, null)
        val denied = roundTrip(AuthenticationResultResponse("DENIED", message, GallazaIdentificationStatus.DENIED))

        assertEquals("DENIED", denied.identificationStatus)
        assertEquals(GallazaIdentificationStatus.DENIED, denied.gallazaIdentificationStatus)
        assertEquals("Denied", denied.errorMessage!!.en)
        assertEquals("Atmesta", denied.errorMessage!!.lt)
        assertEquals("Nekad", denied.errorMessage!!.sv)

        // Without an error message, to check that null is written and read back as null.
        val approved = roundTrip(AuthenticationResultResponse("APPROVED", null, GallazaIdentificationStatus.APPROVED))

        assertEquals("APPROVED", approved.identificationStatus)
        assertEquals(GallazaIdentificationStatus.APPROVED, approved.gallazaIdentificationStatus)
        assertNull(approved.errorMessage)
    }
}
