/*
 * Holds whether extra upload information is shown, plus the nested subtitle settings, and carries
 * both through a Parcel.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.os.Parcel
import android.os.Parcelable

/**
 * The look of the identification results screen.
 */
class GallazaIdentificationResultsUISettings() : Parcelable {
    var isAdditionalUploadingInformationVisible: Boolean = false
    /**
     * Defaults to a subtitle settings object with its own defaults, so this field starts out
     * non-null.
     */
    var gallazaResultsSubtitleUISettings: GallazaResultsSubtitleUISettings = GallazaResultsSubtitleUISettings()

    constructor(parcel: Parcel) : this() {
        isAdditionalUploadingInformationVisible = parcel.readByte() != 0.toByte()
        // The nested object is read through its own CREATOR. The non-null assertion holds for
        // parcels this class wrote, because writeToParcel writes the non-null field.
        gallazaResultsSubtitleUISettings =
            parcel.readParcelable(GallazaResultsSubtitleUISettings::class.java.classLoader)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isAdditionalUploadingInformationVisible) 1 else 0)
        parcel.writeParcelable(gallazaResultsSubtitleUISettings, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GallazaIdentificationResultsUISettings> {
        override fun createFromParcel(parcel: Parcel): GallazaIdentificationResultsUISettings {
            return GallazaIdentificationResultsUISettings(parcel)
        }

        override fun newArray(size: Int): Array<GallazaIdentificationResultsUISettings?> {
            return arrayOfNulls(size)
        }
    }
}
