/*
 * Pairs an automatic and a manual identification status in a Parcelable value so it can pass
 * through Android Parcels. writeToParcel writes each status as its status string. The Parcel
 * constructor rebuilds each one by enum constant name through valueOf, and CREATOR hands that
 * constructor to the framework.
 */
package com.gallaza.gallazaSdk.identificationresults.data.models

import android.os.Parcel
import android.os.Parcelable
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus

data class IdentificationResult(
    val autoStatus: AutoIdentificationStatus,
    val manualStatus: InternalManualIdentificationStatus,
) : Parcelable {

    /**
     * Reads the auto status first and the manual status second, the same order writeToParcel
     * writes them. A null string fails requireNotNull, and a string matching no constant name
     * makes valueOf throw IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
        AutoIdentificationStatus.valueOf(requireNotNull(parcel.readString())),
        InternalManualIdentificationStatus.valueOf(requireNotNull(parcel.readString()))
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(autoStatus.status)
        parcel.writeString(manualStatus.status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The printed label differs from the class name, so logs show
     * InternalGallazaIdentificationResult.
     */
    override fun toString(): String {
        return "InternalGallazaIdentificationResult(autoIdentificationStatus=$autoStatus, manualIdentificationStatus=$manualStatus)"
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<IdentificationResult> {
        override fun createFromParcel(parcel: Parcel): IdentificationResult {
            return IdentificationResult(parcel)
        }

        override fun newArray(size: Int): Array<IdentificationResult?> {
            return arrayOfNulls(size)
        }
    }
}
