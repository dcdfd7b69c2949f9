/*
 * Carries the three results-screen flags between Android components as a Parcelable. Each flag is
 * written as one byte, 1 for true and 0 for false, and is read back in the same order. The parcel
 * constructor and writeToParcel must therefore list the fields alike.
 */
package com.gallaza.gallazaSdk.api.ui

import android.os.Parcel
import android.os.Parcelable

/**
 * Settings and customizations for identification results. The spinner flags apply when the
 * partner redirects immediately.
 */
class GallazaIdentificationResultsUISettingsV2() : Parcelable {
    var isAdditionalUploadingInformationVisible: Boolean = false
    var isShowErrorSpinnerImmediateRedirect: Boolean = true
    var isShowSuccessSpinnerImmediateRedirect: Boolean = true

    /**
     * Any non-zero byte reads as true. Reading in a different order from writeToParcel would
     * silently swap the flags.
     */
    constructor(parcel: Parcel) : this() {
        isAdditionalUploadingInformationVisible = parcel.readByte() != 0.toByte()
        isShowErrorSpinnerImmediateRedirect = parcel.readByte() != 0.toByte()
        isShowSuccessSpinnerImmediateRedirect = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isAdditionalUploadingInformationVisible) 1 else 0)
        parcel.writeByte(if (isShowErrorSpinnerImmediateRedirect) 1 else 0)
        parcel.writeByte(if (isShowSuccessSpinnerImmediateRedirect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs a static CREATOR, and naming the companion CREATOR provides it for the
     * framework to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<GallazaIdentificationResultsUISettingsV2> {
        override fun createFromParcel(parcel: Parcel): GallazaIdentificationResultsUISettingsV2 {
            return GallazaIdentificationResultsUISettingsV2(parcel)
        }

        override fun newArray(size: Int): Array<GallazaIdentificationResultsUISettingsV2?> {
            return arrayOfNulls(size)
        }
    }
}
