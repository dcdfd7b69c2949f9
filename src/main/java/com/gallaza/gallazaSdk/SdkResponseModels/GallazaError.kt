package com.gallaza.gallazaSdk.SdkResponseModels

import android.os.Parcel
import android.os.Parcelable

/**
 * An error for the host together with how it is delivered: terminateWithoutWaitingResult skips
 * the results screen, and seconds (in milliseconds) delays the delivery when not 0.
 */
class GallazaError(
    val gallazaErrorResponse: GallazaErrorResponse,
    val terminateWithoutWaitingResult: Boolean = false,
    val seconds: Int = 0
) : Parcelable {

    /**
     * The !! throws on a null error response. writeToParcel always writes it from a non-null
     * property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(GallazaErrorResponse::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(gallazaErrorResponse, flags)
        parcel.writeByte(if (terminateWithoutWaitingResult) 1 else 0)
        parcel.writeInt(seconds)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GallazaError> {
        override fun createFromParcel(parcel: Parcel): GallazaError {
            return GallazaError(parcel)
        }

        override fun newArray(size: Int): Array<GallazaError?> {
            return arrayOfNulls(size)
        }
    }
}
