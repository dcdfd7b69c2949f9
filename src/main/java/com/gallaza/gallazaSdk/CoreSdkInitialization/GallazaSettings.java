package com.gallaza.gallazaSdk.CoreSdkInitialization;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings;
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum;
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2;
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod;

import org.jetbrains.annotations.NotNull;

/**
 * The main configuration class of gallaZa Android SDK.
 */
public class GallazaSettings implements Parcelable {
    /**
     * Holds the logging settings for configuring gallaZa Android SDK
     */
    public GallazaSDKLoggingSettings.GallazaSDKLoggingEnum sdkLogging = GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.NONE;
    /**
     * Holds the UI settings for configuring gallaZa Android SDK
     */
    GallazaUISettingsV2 uiSettingsV2 = new GallazaUISettingsV2();
    /**
     * Set to true when the V2 settings are used to configure the SDK.
     */
    private boolean designV2FlowEnabled = false;
    /**
     * The default constructor keeps these field defaults. The builder constructor overwrites most
     * of them.
     */
    private boolean customIdentificationLayout = false;
    private boolean setupAgreementFragment = true;
    private boolean actionBarEnabled = true;
    private Typeface customTypeFace;
    private Typeface customTypeFaceBold;
    private String token;
    private GallazaInitializationMethod initializationMethod;
    @Nullable
    private String customLocale = null;
    private String customFontPath;
    private String issuingCountry = null;
    /**
     * Starts at -1 rather than null, and no setter in this class changes it. The parcel can still
     * carry null.
     */
    private Integer customBackgroundPath = -1;
    private Integer customResultsViewSpinner = null;
    private GallazaIdentificationResultsSettings identificationResultsSettings = new GallazaIdentificationResultsSettings();
    private GallazaUISettings uiSettings = new GallazaUISettings();
    private IssuingCountrySkippedEnum issuingCountrySkippedEnum = IssuingCountrySkippedEnum.IssuingCountryNotSkipped;

    /**
     * Leaves token and initializationMethod null. initializationMethod must be set before this
     * object is parcelled.
     */
    @Deprecated
    public GallazaSettings() {
    }

    public GallazaSettings(GallazaBuilder builder) {
        this.customLocale = builder.customLocale;
        // Goes through the setter, so a non-null country clears setupAgreementFragment. The next
        // line then overwrites that flag with builder.presentInitialView, which withIssuingCountry
        // also sets to false.
        setIssuingCountry(builder.issuingCountry);
        this.setupAgreementFragment = builder.presentInitialView;
        this.token = builder.authToken;
        this.customIdentificationLayout = builder.customResultsView;
        // Spinner, action bar and font are copied out of builder.uiSettings as values. Later edits
        // to those UI settings do not update these fields.
        this.customResultsViewSpinner = builder.uiSettings.getCustomResultsViewSpinner();
        this.actionBarEnabled = builder.uiSettings.isActionBarEnabled();
        this.customFontPath = builder.uiSettings.getCustomFontPath();
        this.uiSettings = builder.uiSettings;
        // A null builder value keeps the default results settings rather than storing null.
        if (builder.identificationResultsSettings != null)
            this.identificationResultsSettings = builder.identificationResultsSettings;
    }

    /**
     * The read order must match writeToParcel field for field. Any reordering or added field has
     * to change both methods together.
     */
    protected GallazaSettings(Parcel in) {
        uiSettingsV2 = in.readParcelable(GallazaUISettingsV2.class.getClassLoader());
        designV2FlowEnabled = in.readByte() != 0;
        customIdentificationLayout = in.readByte() != 0;
        setupAgreementFragment = in.readByte() != 0;
        actionBarEnabled = in.readByte() != 0;
        token = in.readString();
        // valueOf works with the enum constant name, so getGallazaInitializationMethod() must
        // return that name or this read throws.
        initializationMethod = GallazaInitializationMethod.valueOf(in.readString());
        customLocale = in.readString();
        customFontPath = in.readString();
        issuingCountry = in.readString();
        // A leading 0 byte means null and 1 means a following int. For example, 1 then 42 restores
        // 42.
        customBackgroundPath = in.readByte() == 0 ? null : in.readInt();
        customResultsViewSpinner = in.readByte() == 0 ? null : in.readInt();
        identificationResultsSettings = in.readParcelable(GallazaIdentificationResultsSettings.class.getClassLoader());
        uiSettings = in.readParcelable(GallazaUISettings.class.getClassLoader());
        // The skipped enum is written with name(), which matches valueOf here.
        issuingCountrySkippedEnum = IssuingCountrySkippedEnum.valueOf(in.readString());
    }

    /**
     * Required by the Parcelable contract to recreate settings from a parcel.
     */
    public static final Creator<GallazaSettings> CREATOR = new Creator<GallazaSettings>() {
        @Override
        public GallazaSettings createFromParcel(Parcel in) {
            return new GallazaSettings(in);
        }

        @Override
        public GallazaSettings[] newArray(int size) {
            return new GallazaSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Typefaces and sdkLogging are not written, so they are lost after a parcel round trip.
        dest.writeParcelable(uiSettingsV2, flags);
        dest.writeByte((byte) (designV2FlowEnabled ? 1 : 0));
        dest.writeByte((byte) (customIdentificationLayout ? 1 : 0));
        dest.writeByte((byte) (setupAgreementFragment ? 1 : 0));
        dest.writeByte((byte) (actionBarEnabled ? 1 : 0));
        dest.writeString(token);
        // Throws a NullPointerException when initializationMethod is null, so a launch method must
        // have set it first.
        dest.writeString(initializationMethod.getGallazaInitializationMethod());
        dest.writeString(customLocale);
        dest.writeString(customFontPath);
        dest.writeString(issuingCountry);
        // Boxed Integers get a presence byte first, because writeInt cannot represent null.
        if (customBackgroundPath == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customBackgroundPath);
        }
        if (customResultsViewSpinner == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customResultsViewSpinner);
        }
        dest.writeParcelable(identificationResultsSettings, flags);
        dest.writeParcelable(uiSettings, flags);
        dest.writeString(issuingCountrySkippedEnum.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NotNull
    @Override
    public String toString() {
        // Returns a constant, so the token never appears in logs through toString.
        return "GallazaSettings";
    }

    public GallazaIdentificationResultsSettings getGallazaIdentificationResultsSettings() {
        return identificationResultsSettings;
    }

    public void setGallazaIdentificationResultsSettings(GallazaIdentificationResultsSettings identificationResultsSettings) {
        this.identificationResultsSettings = identificationResultsSettings;
    }

    /**
     * Set the visibility of an <b>action bar</b> in SDK.
     *
     * @param actionBarEnabled Visibility of an <b>action bar</b>.
     */
    public void setIsActionBarEnabled(boolean actionBarEnabled) {

        this.actionBarEnabled = actionBarEnabled;
    }

    /**
     * @return Visibility of an <b>action bar</b> in SDK
     */
    public boolean getActionBarEnabled() {
        return actionBarEnabled;
    }

    public boolean isCustomIdentificationLayout() {
        return customIdentificationLayout;
    }

    /**
     * Sets whether the custom identification layout is used.
     *
     * @param customIdentificationLayout whether to enable the layout for custom identification.
     */
    public void setCustomIdentificationLayout(boolean customIdentificationLayout) {
        this.customIdentificationLayout = customIdentificationLayout;
    }

    /**
     * Font path used for the gallaZa SDK.
     *
     * @return font path
     */
    public String getCustomFontPath() {
        return customFontPath;
    }

    /**
     * Sets how the gallaZa SDK is launched and how its results are returned.
     *
     * @param initializationMethod WITH_MANUAL_RESULTS launch the session and return you results
     */
    public void setGallazaInitializationMethod(GallazaInitializationMethod initializationMethod) {
        this.initializationMethod = initializationMethod;
    }

    /**
     * Used to retrieve how the gallaZa SDK is launched and how its results are returned.
     *
     * @return GallazaInitializationMethod The method how gallaZa result should be retrieved
     */
    @NonNull
    public GallazaInitializationMethod getGallazaInitializationMethod() {
        return initializationMethod;
    }

    /**
     * Retrieve the font for the gallaZa SDK. Returns the custom regular typeface if set, otherwise the typeface of the
     * desired {@link FontEnum fontEnum} parameter.
     *
     * @param fontEnum the style of the font (bold, medium, etc...)
     * @return the regular styled {@link Typeface}
     */
    public Typeface getGallazaFont(FontEnum fontEnum) {
        if (customTypeFace != null) {
            return customTypeFace;
        } else {
            return fontEnum.getTypeface();
        }
    }

    /**
     * Used to retrieve the custom regular style {@link Typeface}
     *
     * @return a custom {@link Typeface}. If custom font not set, will return null.
     */
    public Typeface getCustomRegularFont() {
        return customTypeFace;
    }

    /**
     * Used to retrieve the custom bold style {@link Typeface}
     *
     * @return a custom {@link Typeface}. If custom font not set, will return null.
     */
    public Typeface getCustomBoldTypeFace() {
        return customTypeFaceBold;
    }

    /**
     * Setting the font path used by the gallaZa SDK.
     *
     * @param fontPath the name of the font
     */
    public void setFont(String fontPath) {
        customFontPath = fontPath;
    }

    /**
     * @return issuing country configured for the Gallaza SDK
     */
    public String getIssuingCountry() {
        return this.issuingCountry;
    }

    /**
     * Setting the issuing country code. A non-null issuing country also disables the agreement fragment.
     *
     * @param issuingCountry the issuing country code of the gallaZa result
     */
    public void setIssuingCountry(String issuingCountry) {
        // A null argument is ignored and neither clears the country nor re-enables the agreement
        // fragment.
        if (issuingCountry != null) {
            this.issuingCountry = issuingCountry;
            this.setupAgreementFragment = false;
        }
    }

    /**
     * Used to retrieve the authentication token
     *
     * @return returns the authentication token.
     */
    @NotNull
    public String getToken() {
        // Marked non-null, but it returns null when no token was set through the builder or the V2
        // settings.
        return this.token;
    }

    /**
     * Package-private so that external callers set the token through the builder or the V2
     * settings.
     */
    void setToken(String token) {
        this.token = token;
    }

    /**
     * @param customLocale Custom locale string.
     *                     Set language to display for SDK.
     */
    public void setCustomLocale(@Nullable String customLocale) {
        this.customLocale = customLocale;
    }

    /**
     * Used to retrieve the custom set locale of your users in the app.
     *
     * @return custom set locale of your users in the app.
     */
    public String getCustomLocale() {
        return customLocale;
    }

    /**
     * Whether the first agreement fragment is set up in the gallaZa SDK.
     *
     * @return boolean if the SDK have the setupAgreementFragment feature enabled
     */
    public boolean getSetupAgreementFragment() {
        return setupAgreementFragment;
    }

    /**
     * Sets the custom regular styled typeface. Null values are ignored.
     *
     * @param customTypeFace the custom font
     */
    public void setCustomTypeface(Typeface customTypeFace) {
        if (customTypeFace != null) {
            this.customTypeFace = customTypeFace;
        }
    }

    /**
     * Sets the custom bold styled typeface. Null values are ignored.
     *
     * @param customTypeFaceBold the custom font
     */
    public void setCustomTypefaceBold(Typeface customTypeFaceBold) {
        if (customTypeFaceBold != null) {
            this.customTypeFaceBold = customTypeFaceBold;
        }
    }

    /**
     * Responsible for the gallaZa SDK bold font. When a custom regular font is set, the custom bold font is returned.
     *
     * @param fontEnum the style of the font (bold, medium, etc...)
     * @return custom bold {@link Typeface} or defaulting to {@link FontEnum}
     */
    public Typeface getGallazaBold(FontEnum fontEnum) {
        // The check is on the regular typeface, so a custom regular font without a bold one makes
        // this return null.
        if (customTypeFace != null) {
            return customTypeFaceBold;
        } else {
            return fontEnum.getTypeface();
        }
    }

    /**
     * @return GallazaUISettings The method returns UISettings for gallaZa SDK
     */
    @NonNull
    public GallazaUISettings getGallazaUISettings() {
        return uiSettings;
    }

    public void setGallazaUISettings(GallazaUISettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    /**
     * @return The method returns the custom background for gallaZa SDK
     */
    public Integer getCustomBackgroundPath() {
        return customBackgroundPath;
    }

    /**
     * Retrieve the custom loading spinner
     *
     * @return the resourceId of the custom loading spinner
     */
    public Integer getCustomResultsViewSpinner() {
        return customResultsViewSpinner;
    }

    /**
     * Setup the resource id of the custom loading spinner
     *
     * @param customResultsViewSpinner drawable resource id of a custom spinner
     */
    public void setCustomResultsSpinner(int customResultsViewSpinner) {
        // Only updates this field. The spinner held in GallazaUISettings stays as it was.
        this.customResultsViewSpinner = customResultsViewSpinner;
    }

    /**
     * <p>Default: false</p>
     *
     * @return if the SDK will use the design v2 flow
     */
    public boolean isDesignV2FlowEnabled() {
        return designV2FlowEnabled;
    }

    /**
     * Set if the new design v2 flow should be enabled.
     * <p>Default: false</p>
     *
     * @param designV2FlowEnabled will enabled the design v2 flow for SDK.
     */
    public void setDesignV2FlowEnabled(boolean designV2FlowEnabled) {
        this.designV2FlowEnabled = designV2FlowEnabled;
    }

    public IssuingCountrySkippedEnum getIssuingCountrySkippedEnum() {
        return issuingCountrySkippedEnum;
    }

    /**
     * Configure the ability to skip the country selection in the SDK.
     *
     * @param issuingCountrySkippedEnum setting to skip the country selection in the SDK
     */
    public void setIssuingCountrySkippedEnum(IssuingCountrySkippedEnum issuingCountrySkippedEnum) {
        this.issuingCountrySkippedEnum = issuingCountrySkippedEnum;
    }

    @NonNull
    public GallazaUISettingsV2 getGallazaUISettingsV2() {
        return uiSettingsV2;
    }

    /**
     * Holds the values for the GallazaSettings(GallazaBuilder) constructor, which reads its fields
     * directly.
     */
    public static class GallazaBuilder {
        @Nullable
        private String authToken;
        String customLocale = null;
        boolean presentInitialView = true;
        boolean customResultsView = false;
        GallazaUISettings uiSettings = new GallazaUISettings();
        private String issuingCountry = null;
        private GallazaIdentificationResultsSettings identificationResultsSettings;


        public GallazaBuilder withAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public GallazaBuilder withCustomIdentificationResultsSettings(GallazaIdentificationResultsSettings identificationResultsSettings) {
            this.identificationResultsSettings = identificationResultsSettings;
            return this;
        }

        /**
         * @param selectedLocale Selected locale string.
         *                       Set language to display for SDK.
         * @return Builder. Here you can set the locale for the SDK.
         */
        public GallazaBuilder withCustomSelectedLocale(String selectedLocale) {
            this.customLocale = selectedLocale;
            return this;
        }

        /**
         * @param presentInitialView present the internal Gallaza initial view.
         *                           Whether the interal initial view should be presented.
         * @return Builder. Here you can set to skip the startup page.
         */
        public GallazaBuilder withPresentInitialView(boolean presentInitialView) {
            this.presentInitialView = presentInitialView;
            return this;
        }

        /**
         * @param customResultsView whether the custom identification layout is used.
         * @return Builder.
         */
        public GallazaBuilder withCustomResultsView(boolean customResultsView) {
            this.customResultsView = customResultsView;
            return this;
        }

        /**
         * @param uiSettings The overridden interface of the gallaZa SDK UI
         * @return Builder. Overriding the interface of the gallaZa SDK.
         */
        public GallazaBuilder withUISettings(GallazaUISettings uiSettings) {
            this.uiSettings = uiSettings;
            return this;
        }

        /**
         * Configuring the issuing country of the gallaZa identification. Also disables the initial view.
         *
         * @param issuingCountry code of the selected identification country
         * @return Builder. Setting the issuing country for the {@link GallazaBuilder}
         */
        public GallazaBuilder withIssuingCountry(String issuingCountry) {
            // Turning off the initial view here makes the issuing country win over an earlier
            // withPresentInitialView(true). A later call can still turn it back on.
            this.issuingCountry = issuingCountry;
            this.presentInitialView = false;
            return this;
        }

        /**
         * @return the built {@link GallazaSettings}
         */
        public GallazaSettings build() {
            // Each call returns a new GallazaSettings that shares this builder's uiSettings
            // instance.
            return new GallazaSettings(this);
        }
    }
}
