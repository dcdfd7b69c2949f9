/*
 * Models an authentication result that Gson fills from JSON and Android can pass between
 * components as a Parcelable. It holds a raw identification status string, an optional localized
 * ErrorMessage and a required GallazaIdentificationStatus enum. The Parcel constructor must read
 * values in the same order that writeToParcel writes them: the status string, then the nested
 * ErrorMessage, then the enum's name. CREATOR rebuilds instances through that protected
 * constructor.
 */
package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus;

public class AuthenticationResultResponse implements Parcelable {

    /**
     * Parcel looks up this public static CREATOR field by name to rebuild instances and typed
     * arrays, so the field must keep this name.
     */
    public static final Creator<AuthenticationResultResponse> CREATOR = new Creator<AuthenticationResultResponse>() {
        @Override
        public AuthenticationResultResponse createFromParcel(Parcel in) {
            return new AuthenticationResultResponse(in);
        }

        @Override
        public AuthenticationResultResponse[] newArray(int size) {
            return new AuthenticationResultResponse[size];
        }
    };
    @SerializedName("identificationStatus")
    @Expose
    private String identificationStatus;
    @SerializedName("errorMessage")
    @Expose
    @Nullable
    private ErrorMessage errorMessage;
    @SerializedName("gallazaIdentificationStatus")
    @Expose
    @NonNull
    private GallazaIdentificationStatus gallazaIdentificationStatus;

    public AuthenticationResultResponse(String identificationStatus, ErrorMessage errorMessage, GallazaIdentificationStatus gallazaIdentificationStatus) {
        this.identificationStatus = identificationStatus;
        this.errorMessage = errorMessage;
        this.gallazaIdentificationStatus = gallazaIdentificationStatus;
    }

    /**
     * Every read is positional: if a field is added or reordered here and not matched in
     * writeToParcel, each later read is shifted.
     */
    protected AuthenticationResultResponse(Parcel in) {
        identificationStatus = in.readString();
        // When writeParcelable was given a null errorMessage, this read returns null, so an absent
        // error survives the round trip.
        errorMessage = in.readParcelable(ErrorMessage.class.getClassLoader());
        // valueOf throws if the stored name is null or no longer a constant of
        // GallazaIdentificationStatus, so renaming a constant breaks parcels written before the
        // rename.
        gallazaIdentificationStatus = GallazaIdentificationStatus.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identificationStatus);
        // Passes the caller's flags on to the nested ErrorMessage.
        dest.writeParcelable(errorMessage, flags);
        // name() throws if gallazaIdentificationStatus is null; the @NonNull field must be set
        // before parcelling.
        dest.writeString(gallazaIdentificationStatus.name());
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getIdentificationStatus() {
        return identificationStatus;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @NonNull
    public GallazaIdentificationStatus getGallazaIdentificationStatus() {
        return gallazaIdentificationStatus;
    }

    /**
     * ErrorMessage does not override toString, so the errorMessage part prints the default
     * class-name and hash form, not its texts.
     */
    @Override
    public String toString() {
        return "AuthenticationResultResponse{" +
                "identificationStatus='" + identificationStatus + '\'' +
                ", errorMessage=" + errorMessage +
                ", gallazaIdentificationStatus=" + gallazaIdentificationStatus +
                '}';
    }
}
