/*
 * Holds the backend's result fields as Gson fills them by their JSON names, and writes and reads
 * them through a Parcel in one fixed order. Only errorMessage can be changed after the object is
 * created.
 */
package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The backend's identification result (POST identification/get/result), before it is mapped to
 * the {@link AuthenticationResultResponse} that the host gets.
 */
public class AuthenticationResultResponseInternal implements Parcelable {

    /**
     * The constructor is protected, so other classes rebuild instances from a Parcel through this
     * CREATOR.
     */
    public static final Creator<AuthenticationResultResponseInternal> CREATOR = new Creator<AuthenticationResultResponseInternal>() {
        @Override
        public AuthenticationResultResponseInternal createFromParcel(Parcel in) {
            return new AuthenticationResultResponseInternal(in);
        }

        @Override
        public AuthenticationResultResponseInternal[] newArray(int size) {
            return new AuthenticationResultResponseInternal[size];
        }
    };
    @SerializedName("identificationStatus")
    @Expose
    private String identificationStatus;
    @SerializedName("processingStatus")
    @Expose
    private String processingStatus;
    @SerializedName("retakeSteps")
    @Expose
    private RetakeSteps retakeSteps;
    @SerializedName("errorMessage")
    @Expose
    private ErrorMessage errorMessage;
    /**
     * This is a primitive, so when the JSON lacks the key it stays false rather than null.
     */
    @SerializedName("manualApproved")
    @Expose
    private boolean manualApproved;
    @SerializedName("manualReviewed")
    @Expose
    private boolean manualReviewed;
    /**
     * Kept as the String it arrives as; any conversion to a number is left to the caller.
     */
    @SerializedName("attemptsLeft")
    @Expose
    private String attemptsLeft;

    /**
     * Reads in the exact order writeToParcel writes: two strings, the two nested objects, two flag
     * bytes, then attemptsLeft. readParcelable gives null wherever a null was written.
     */
    protected AuthenticationResultResponseInternal(Parcel in) {
        identificationStatus = in.readString();
        processingStatus = in.readString();
        retakeSteps = in.readParcelable(RetakeSteps.class.getClassLoader());
        errorMessage = in.readParcelable(ErrorMessage.class.getClassLoader());
        manualApproved = in.readByte() != 0;
        manualReviewed = in.readByte() != 0;
        attemptsLeft = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identificationStatus);
        dest.writeString(processingStatus);
        dest.writeParcelable(retakeSteps, flags);
        dest.writeParcelable(errorMessage, flags);
        dest.writeByte((byte) (manualApproved ? 1 : 0));
        dest.writeByte((byte) (manualReviewed ? 1 : 0));
        dest.writeString(attemptsLeft);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIdentificationStatus() {
        return identificationStatus;
    }

    public String getProcessingStatus() {
        return processingStatus;
    }

    public RetakeSteps getRetakeSteps() {
        return retakeSteps;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * This is the only setter, so errorMessage can be replaced after parsing while the other
     * fields keep the values Gson or the Parcel gave them.
     */
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean getManualApproved() {
        return manualApproved;
    }

    public boolean getManualReviewed() {
        return manualReviewed;
    }

    public String getAttemptsLeft() {
        return attemptsLeft;
    }
}
