/*
 * Holds four on/off flags for the results screens and carries them through a Parcel, one byte
 * each.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import android.os.Parcelable

/**
 * Which results screens the SDK shows before it returns the result to the host.
 */
class GallazaIdentificationResultsSettings() : Parcelable {
    /**
     * All four default to true, so a settings object left untouched has every flag on.
     */
    var isErrorResultsViewVisible: Boolean = true
    var isSuccessResultsViewVisible: Boolean = true
    var isRetryErrorResultsViewVisible: Boolean = true
    var isRetryingIdentificationAvailable: Boolean = true

    /**
     * Reads the bytes in the order writeToParcel writes them, and any nonzero byte reads as true.
     * A new field needs the same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        isErrorResultsViewVisible = parcel.readByte() != 0.toByte()
        isSuccessResultsViewVisible = parcel.readByte() != 0.toByte()
        isRetryErrorResultsViewVisible = parcel.readByte() != 0.toByte()
        isRetryingIdentificationAvailable = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isErrorResultsViewVisible) 1 else 0)
        parcel.writeByte(if (isSuccessResultsViewVisible) 1 else 0)
        parcel.writeByte(if (isRetryErrorResultsViewVisible) 1 else 0)
        parcel.writeByte(if (isRetryingIdentificationAvailable) 1 else 0)
    }

    /**
     * 0 means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GallazaIdentificationResultsSettings> {
        override fun createFromParcel(parcel: Parcel): GallazaIdentificationResultsSettings {
            return GallazaIdentificationResultsSettings(parcel)
        }

        override fun newArray(size: Int): Array<GallazaIdentificationResultsSettings?> {
            return arrayOfNulls(size)
        }
    }
}
