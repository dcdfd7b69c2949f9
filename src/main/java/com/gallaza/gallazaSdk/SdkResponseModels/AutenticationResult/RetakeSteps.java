/*
 * Holds three nullable flags for the FRONT, BACK and FACE steps, as read from JSON. Only the
 * Parcel constructor is declared. Each flag is parcelled as one byte that encodes three states, so
 * null is kept apart from false.
 */
package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RetakeSteps implements Parcelable {

    @SerializedName("FRONT")
    @Expose
    private Boolean front;
    @SerializedName("BACK")
    @Expose
    private Boolean back;
    @SerializedName("FACE")
    @Expose
    private Boolean face;

    /**
     * Decodes each byte: 0 gives null, 1 gives true, and any other value gives false. For example,
     * 2 fails the == 1 test and yields false.
     */
    protected RetakeSteps(Parcel in) {
        byte tmpFront = in.readByte();
        front = tmpFront == 0 ? null : tmpFront == 1;
        byte tmpBack = in.readByte();
        back = tmpBack == 0 ? null : tmpBack == 1;
        byte tmpFace = in.readByte();
        face = tmpFace == 0 ? null : tmpFace == 1;
    }

    public static final Creator<RetakeSteps> CREATOR = new Creator<RetakeSteps>() {
        @Override
        public RetakeSteps createFromParcel(Parcel in) {
            return new RetakeSteps(in);
        }

        @Override
        public RetakeSteps[] newArray(int size) {
            return new RetakeSteps[size];
        }
    };

    public Boolean getFront() {
        return front;
    }

    public Boolean getBack() {
        return back;
    }

    public Boolean getFace() {
        return face;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Encodes null as 0, true as 1 and false as 2, in the same front, back, face order the
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (front == null ? 0 : front ? 1 : 2));
        dest.writeByte((byte) (back == null ? 0 : back ? 1 : 2));
        dest.writeByte((byte) (face == null ? 0 : face ? 1 : 2));
    }
}
