/*
 * Carries the automatic and manual identification outcomes as an Android Parcelable. writeToParcel
 * stores each enum's status string in a fixed order, and the Parcel constructor reads them back in
 * that same order.
 */
package com.gallaza.gallazaSdk.api.response

import android.os.Parcel
import android.os.Parcelable

class GallazaIdentificationResult : Parcelable {
    val autoIdentificationStatus: AutoIdentificationStatus
    val manualIdentificationStatus: ManualIdentificationStatus

    constructor(
        autoIdentificationStatus: AutoIdentificationStatus,
        manualIdentificationStatus: ManualIdentificationStatus
    ) {
        this.autoIdentificationStatus = autoIdentificationStatus
        this.manualIdentificationStatus = manualIdentificationStatus
    }

    override fun toString(): String {
        return "GallazaIdentificationResult{" +
                "autoIdentificationStatus=" +
                autoIdentificationStatus +
                ", manualIdentificationStatus=" +
                manualIdentificationStatus +
                '}'
    }

    /**
     * Named CREATOR so Android finds it as the static CREATOR field when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<GallazaIdentificationResult> {
        override fun createFromParcel(parcel: Parcel): GallazaIdentificationResult {
            return GallazaIdentificationResult(parcel)
        }

        override fun newArray(size: Int): Array<GallazaIdentificationResult?> {
            return arrayOfNulls(size)
        }
    }

    protected constructor(parcel: Parcel) {
        // valueOf matches constant names, so this works only because each status string equals its
        // name; a null or unknown string throws.
        autoIdentificationStatus = AutoIdentificationStatus.valueOf(parcel.readString()!!)
        manualIdentificationStatus = ManualIdentificationStatus.valueOf(parcel.readString()!!)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(autoIdentificationStatus.status)
        dest.writeString(manualIdentificationStatus.status)
    }
}
