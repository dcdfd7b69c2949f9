/*
 * Checks that GallazaIdentificationResult survives a Parcel round trip for every pairing of
 * AutoIdentificationStatus and ManualIdentificationStatus, so both enums must be written and read
 * in the same order.
 */
package com.gallaza.gallazaSdk.api.response

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GallazaIdentificationResultTest {

    @Test
    fun everyStatusPairComesBackFromAParcel() {
        // The nested loops cover the full cross product, so a new enum constant is tested without
        // changing this code.
        for (auto in AutoIdentificationStatus.values()) for (manual in ManualIdentificationStatus.values()) {
            val parcel = Parcel.obtain()
            GallazaIdentificationResult(auto, manual).writeToParcel(parcel, 0)
            parcel.setDataPosition(0)

            val restored = GallazaIdentificationResult.CREATOR.createFromParcel(parcel)

            assertEquals(auto, restored.autoIdentificationStatus)
            assertEquals(manual, restored.manualIdentificationStatus)
            parcel.recycle()
        }
    }
}
