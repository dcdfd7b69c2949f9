/*
 * Holds a server error's message and identifier, which are mutable through setters. It is
 * parcelled as two strings, with the message first and then the identifier. The Parcel constructor
 * reads them back in that order.
 */
package com.gallaza.gallazaSdk.SdkResponseModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GallazaErrorResponse implements Parcelable {


    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("identifier")
    @Expose
    private String identifier;

    /**
     * Reads message before identifier, matching writeToParcel; swapping either side swaps the two
     * values.
     */
    protected GallazaErrorResponse(Parcel in) {
        message = in.readString();
        identifier = in.readString();
    }

    public static final Creator<GallazaErrorResponse> CREATOR = new Creator<GallazaErrorResponse>() {
        @Override
        public GallazaErrorResponse createFromParcel(Parcel in) {
            return new GallazaErrorResponse(in);
        }

        @Override
        public GallazaErrorResponse[] newArray(int size) {
            return new GallazaErrorResponse[size];
        }
    };

    /**
     * Takes identifier first, while the parcel and toString order put message first, so callers
     * must watch the argument order.
     */
    public GallazaErrorResponse(String identifier, String message) {
        this.identifier = identifier;
        this.message = message;
    }

    @Override
    public String toString() {
        return "GallazaErrorResponse{" +
                "message='" + message + '\'' +
                ", identifier='" + identifier + '\'' +
                '}';
    }

    public String getMessage() {
        return message;
    }

    /**
     * The setters change this instance only; a parcel written before a change keeps the earlier
     * values.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes message then identifier; the Parcel constructor relies on this order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeString(identifier);
    }
}
