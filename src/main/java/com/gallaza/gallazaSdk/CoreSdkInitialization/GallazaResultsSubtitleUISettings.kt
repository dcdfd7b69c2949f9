/*
 * Holds one subtitle text and one visibility flag for each of the loading, success and error
 * states, plus the two ways of hiding the subtitle, and carries them all through a Parcel.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import android.os.Parcelable

/**
 * The results screen's subtitle for each status. Where it is not visible, visibilitySetAsGone or
 * visibilitySetAsInvisible picks how it is hidden; with neither it keeps its visibility.
 */
class GallazaResultsSubtitleUISettings() : Parcelable {
    /**
     * A null text stays null through the parcel, since writeString and readString carry null.
     */
    var loadingSubtitle: String? = null
    var successSubtitle: String? = null
    var errorSubtitle: String? = null
    /**
     * All three default to false, so without changes the subtitle is not visible in any state.
     */
    var isVisibleOnLoading: Boolean = false
    var isVisibleOnSuccess: Boolean = false
    var isVisibleOnError: Boolean = false
    var visibilitySetAsGone: Boolean = false
    var visibilitySetAsInvisible: Boolean = false

    /**
     * Reads the three strings and then the five flags, in exactly the order writeToParcel writes
     * them. A field added to one method must go at the same place in the other.
     */
    constructor(parcel: Parcel) : this() {
        loadingSubtitle = parcel.readString()
        successSubtitle = parcel.readString()
        errorSubtitle = parcel.readString()
        isVisibleOnLoading = parcel.readByte() != 0.toByte()
        isVisibleOnSuccess = parcel.readByte() != 0.toByte()
        isVisibleOnError = parcel.readByte() != 0.toByte()
        visibilitySetAsGone = parcel.readByte() != 0.toByte()
        visibilitySetAsInvisible = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loadingSubtitle)
        parcel.writeString(successSubtitle)
        parcel.writeString(errorSubtitle)
        parcel.writeByte(if (isVisibleOnLoading) 1 else 0)
        parcel.writeByte(if (isVisibleOnSuccess) 1 else 0)
        parcel.writeByte(if (isVisibleOnError) 1 else 0)
        parcel.writeByte(if (visibilitySetAsGone) 1 else 0)
        parcel.writeByte(if (visibilitySetAsInvisible) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GallazaResultsSubtitleUISettings> {
        override fun createFromParcel(parcel: Parcel): GallazaResultsSubtitleUISettings {
            return GallazaResultsSubtitleUISettings(parcel)
        }

        override fun newArray(size: Int): Array<GallazaResultsSubtitleUISettings?> {
            return arrayOfNulls(size)
        }
    }
}
