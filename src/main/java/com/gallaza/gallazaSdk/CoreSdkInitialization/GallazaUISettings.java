package com.gallaza.gallazaSdk.CoreSdkInitialization;

import app.liveness.flags.LivenessSettings;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings;

/**
 * The UI configuration class of gallaZa Android SDK. Through the {@link GallazaUISettings} various settings and features of
 * the SDK can be adjusted to meet client's specific needs.
 */
public class GallazaUISettings implements Parcelable {
    private String customFontPath;
    private GallazaIdentificationResultsUISettings identificationResultsUISettings = new GallazaIdentificationResultsUISettings();
    private Integer customResultsViewSpinner = null;
    private boolean actionBarEnabled = true;
    /**
     * Three-state value where null means not set. It is parcelled as 0 for null, 1 for true and 2
     * for false.
     */
    private Boolean areInstructionsNeeded = null;
    private LivenessSettings livenessSettings = new LivenessSettings();
    private GallazaLivenessUISettings livenessUISettings;

    /**
     * Package-private, so callers outside this package use GallazaUIBuilder to create UI settings.
     */
    GallazaUISettings() {
    }

    /**
     * The builder's livenessUISettings is not copied here. build() applies it afterwards.
     */
    private GallazaUISettings(GallazaUIBuilder builder) {
        this.customResultsViewSpinner = builder.customLoadingView;
        this.actionBarEnabled = builder.appBarLayoutEnabled;
        this.areInstructionsNeeded = builder.instructions;
        this.customFontPath = builder.typefacePath;
        this.identificationResultsUISettings = builder.identificationResultsUISettings;
        this.livenessSettings = builder.livenessSettings;
    }

    /**
     * The read order must mirror writeToParcel exactly.
     */
    protected GallazaUISettings(Parcel in) {
        if (in.readByte() == 0) {
            customResultsViewSpinner = null;
        } else {
            customResultsViewSpinner = in.readInt();
        }
        actionBarEnabled = in.readByte() != 0;
        customFontPath = in.readString();
        byte tmpAreInstructionsNeeded = in.readByte();
        // Decodes the three-state byte. Any nonzero value other than 1 reads as false.
        areInstructionsNeeded = tmpAreInstructionsNeeded == 0 ? null : tmpAreInstructionsNeeded == 1;
        identificationResultsUISettings = in.readParcelable(GallazaIdentificationResultsUISettings.class.getClassLoader());
        livenessSettings = in.readParcelable(LivenessSettings.class.getClassLoader());
        // The liveness UI settings are only parcelled when the liveness module is present
        try {
            // Both sides must agree on whether this class is present, otherwise the parcel stream
            // gets out of step. When it is absent, livenessUISettings stays null.
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper");
            livenessUISettings = in.readParcelable(GallazaLivenessUISettings.class.getClassLoader());
        } catch (Exception ignored) {
        }
    }

    public static final Creator<GallazaUISettings> CREATOR = new Creator<GallazaUISettings>() {
        @Override
        public GallazaUISettings createFromParcel(Parcel in) {
            return new GallazaUISettings(in);
        }

        @Override
        public GallazaUISettings[] newArray(int size) {
            return new GallazaUISettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (customResultsViewSpinner == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customResultsViewSpinner);
        }
        dest.writeByte((byte) (actionBarEnabled ? 1 : 0));
        dest.writeString(customFontPath);
        // 0 stands for null, 1 for true and 2 for false. A plain boolean byte could not carry
        // null.
        dest.writeByte((byte) (areInstructionsNeeded == null ? 0 : areInstructionsNeeded ? 1 : 2));
        dest.writeParcelable(identificationResultsUISettings, flags);
        dest.writeParcelable(livenessSettings, flags);
        // This is the same class check as in the parcel constructor, so that writes and reads stay
        // symmetric.
        try {
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper");
            dest.writeParcelable(livenessUISettings, flags);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retrieve the custom drawable resource id for the custom loading spinner.
     *
     * @return null if not set up. Otherwise, a drawable resource id.
     */
    public Integer getCustomResultsViewSpinner() {
        return customResultsViewSpinner;
    }

    /**
     * Change the default loading spinner.
     *
     * @param customResultsViewSpinner drawable resource id of a custom spinner
     */
    public void setCustomResultsViewSpinner(Integer customResultsViewSpinner) {
        this.customResultsViewSpinner = customResultsViewSpinner;
    }

    /**
     * Set the visibility of an <b>action bar</b> in SDK.
     *
     * @param actionBarEnabled Visibility of an <b>action bar</b>.
     */
    public void setActionBarEnabled(boolean actionBarEnabled) {
        this.actionBarEnabled = actionBarEnabled;
    }

    /**
     * @return true if SDK enables action bar
     */
    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    /**
     * Set whether gallaZa SDK needs preliminary/instruction screens.
     *
     * @param areInstructionsNeeded gallaZa SDK instructions. if true, instruction screen will be shown
     */
    public void setAreInstructionsNeeded(Boolean areInstructionsNeeded) {
        this.areInstructionsNeeded = areInstructionsNeeded;
    }

    /**
     * @return boolean if the SDK will need instructions screens pre identification screens, or null if not set.
     */
    @Nullable
    public Boolean getAreInstructionsNeeded() {
        return areInstructionsNeeded;
    }

    /**
     * @return the gallaZa SDK configured appearance for identification results.
     */
    public GallazaIdentificationResultsUISettings getGallazaIdentificationResultsUISettings() {
        return identificationResultsUISettings;
    }

    public String getCustomFontPath() {
        return customFontPath;
    }

    /**
     * Setting the font path used by the gallaZa SDK.
     *
     * @param customFontPath the name of the font
     */
    public void setCustomFontPath(String customFontPath) {
        this.customFontPath = customFontPath;
    }

    /**
     * Used for controlling the presentation of the Liveness UI
     *
     * @return livenessUISettings from gallaZa SDK to customise appearance and colors of the Liveness Module
     */
    @Nullable
    public GallazaLivenessUISettings getGallazaLivenessUISettings() {
        return livenessUISettings;
    }

    /**
     * Used for controlling the presentation and customisation of the Liveness UI
     *
     * @param gallazaLivenessUISettings used to customise appearance and colors of the Liveness Module
     */
    public void setGallazaLivenessUISettings(GallazaLivenessUISettings gallazaLivenessUISettings) {
        this.livenessUISettings = gallazaLivenessUISettings;
    }

    /**
     * Holds the configuration of the liveness capture for this session
     *
     * @return the liveness settings
     */
    public LivenessSettings getGallazaLivenessSettings() {
        return livenessSettings;
    }

    /**
     * Used for setting the configuration of the liveness capture.
     *
     * @param livenessSettings the liveness settings
     */
    public void setGallazaLivenessSettings(LivenessSettings livenessSettings) {
        this.livenessSettings = livenessSettings;
    }

    /**
     * Used for customising gallaZa sdk presentation
     */
    public static class GallazaUIBuilder {
        private String typefacePath;
        private Integer customLoadingView = null;
        private Boolean instructions = null;
        private boolean appBarLayoutEnabled = true;
        private GallazaLivenessUISettings livenessUISettings;
        private LivenessSettings livenessSettings = new LivenessSettings();
        private GallazaIdentificationResultsUISettings identificationResultsUISettings = new GallazaIdentificationResultsUISettings();


        /**
         * Used for setting a custom typeface in the SDK.
         *
         * @param typefacePath the name of the custom font
         */
        public GallazaUIBuilder withTypefacePath(String typefacePath) {
            this.typefacePath = typefacePath;
            return this;
        }

        /**
         * Set the loading spinner shown before having the identification results.
         *
         * @param customLoadingView drawableResId of the desired loading spinner
         */
        public GallazaUIBuilder withCustomLoadingView(Integer customLoadingView) {
            this.customLoadingView = customLoadingView;
            return this;
        }

        /**
         * Used for customising the liveness UI
         *
         * @param livenessUISettings Set the colors configuration of the internal Liveness UI.
         */
        public GallazaUIBuilder withLivenessUISettings(GallazaLivenessUISettings livenessUISettings) {
            this.livenessUISettings = livenessUISettings;
            return this;
        }

        /**
         * Used for setting the {@link LivenessSettings} to configure a session
         *
         * @param livenessSettings {@link LivenessSettings} instance
         */
        public GallazaUIBuilder withLivenessSettings(LivenessSettings livenessSettings) {
            this.livenessSettings = livenessSettings;
            return this;
        }

        /**
         * Set whether the app bar is enabled.
         *
         * @param appBarLayoutEnabled Value which will enable or disable the appbar.
         * @return Builder.
         */
        public GallazaUIBuilder withAppBarLayoutEnabled(boolean appBarLayoutEnabled) {
            this.appBarLayoutEnabled = appBarLayoutEnabled;
            return this;
        }

        /**
         * @param identificationResultsUISettings Set the values which will configure the UI of identification results.
         */
        public GallazaUIBuilder withCustomIdentificationResultsUISettings(GallazaIdentificationResultsUISettings identificationResultsUISettings) {
            this.identificationResultsUISettings = identificationResultsUISettings;
            return this;
        }

        /**
         * Show/hide instructions in SDK.
         *
         * @param instructions Whether instructions should be shown or hidden in SDK.
         * @return Builder. Here you can set showing instructions for the {@link GallazaUIBuilder}
         */
        public GallazaUIBuilder withInstructions(Boolean instructions) {
            this.instructions = instructions;
            return this;
        }

        /**
         * Creates the {@link GallazaUISettings}
         */
        public GallazaUISettings build() {
            GallazaUISettings settings = new GallazaUISettings(this);
            // The liveness UI settings are only applied when their class is available
            try {
                // The class lookup guards against missing liveness classes at runtime. Any
                // Throwable, including a linkage error, is swallowed.
                Class.forName("com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings");
                if (livenessUISettings != null) settings.setGallazaLivenessUISettings(livenessUISettings);
            } catch (Throwable ignored) {
            }
            return settings;
        }
    }
}
