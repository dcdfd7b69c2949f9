/*
 * Carries the SDK's session flags through a Parcel. writeToParcel writes the initialization
 * method's enum name (or null), then each boolean as one byte. The Parcel constructor reads them
 * back in that same order, so the two must always change together.
 */
package com.gallaza.idenfysdk.core.internal.settings

import android.os.Parcel
import android.os.Parcelable
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod

/**
 * The SDK's own state of a session, kept across the activity's save and restore.
 */
class GallazaInternalSettings() : Parcelable {
    internal var gallazaInitializationMethod: GallazaInitializationMethod? = null
    var setupAgreementFragment: Boolean = true
    var isSessionsStarted: Boolean = false

    constructor(parcel: Parcel) : this() {
        // A null string restores null; a name that is not one of the enum's constants makes
        // valueOf throw.
        gallazaInitializationMethod = parcel.readString()?.let { GallazaInitializationMethod.valueOf(it) }
        setupAgreementFragment = parcel.readByte() != 0.toByte()
        isSessionsStarted = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gallazaInitializationMethod?.name)
        parcel.writeByte(if (setupAgreementFragment) 1 else 0)
        parcel.writeByte(if (isSessionsStarted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, the field Android looks up to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<GallazaInternalSettings> {
        override fun createFromParcel(parcel: Parcel): GallazaInternalSettings {
            return GallazaInternalSettings(parcel)
        }

        override fun newArray(size: Int): Array<GallazaInternalSettings?> {
            return arrayOfNulls(size)
        }
    }
}
