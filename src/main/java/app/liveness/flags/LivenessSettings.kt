/*
 * Holds three boolean switches and carries them across Android Parcel boundaries, writing each as
 * one byte (1 or 0) and rebuilding an instance through the CREATOR companion.
 */
package app.liveness.flags

import android.os.Parcel
import android.os.Parcelable

class LivenessSettings() : Parcelable {
    private var firstFlag = false
    private var secondFlag = false
    private var thirdFlag = false

    /**
     * Reads the bytes in the same order writeToParcel writes them, and any nonzero byte counts as
     * true, so reordering either side would swap the flags.
     */
    constructor(parcel: Parcel) : this() {
        firstFlag = parcel.readByte() != 0.toByte()
        secondFlag = parcel.readByte() != 0.toByte()
        thirdFlag = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (firstFlag) 1 else 0)
        parcel.writeByte(if (secondFlag) 1 else 0)
        parcel.writeByte(if (thirdFlag) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LivenessSettings>
    {
        override fun createFromParcel(parcel: Parcel): LivenessSettings {
            return LivenessSettings(parcel)
        }
        override fun newArray(size: Int): Array<LivenessSettings?> {
            return arrayOfNulls(size)
        }
    }
}
