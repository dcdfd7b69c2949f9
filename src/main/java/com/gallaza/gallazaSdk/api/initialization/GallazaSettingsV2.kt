package com.gallaza.gallazaSdk.api.initialization

import android.os.Parcel
import android.os.Parcelable
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2

/**
 * Settings are built through GallazaBuilderV2 or restored from a Parcel; both constructors are
 * private.
 */
class GallazaSettingsV2 private constructor(var authToken: String) : Parcelable {
    var gallazaUISettingsV2: com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2 = GallazaUISettingsV2()
    var selectedLocale: String? = null
    var gallazaSDKLoggingEnum: GallazaSDKLoggingSettings.GallazaSDKLoggingEnum =
        GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.NONE
    var issuingCountrySkippedEnum: com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum =
        com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum.IssuingCountryNotSkipped
    fun setAreManualResultsObserved() {}

    /**
     * Copies the builder's values once, so later builder changes do not affect this instance.
     */
    private constructor(gallazaBuilderV2: GallazaBuilderV2) : this(gallazaBuilderV2.authToken) {
        gallazaUISettingsV2 = gallazaBuilderV2.gallazaUISettingsV2
        selectedLocale = gallazaBuilderV2.selectedLocale
        gallazaSDKLoggingEnum = gallazaBuilderV2.gallazaSDKLoggingEnum
        issuingCountrySkippedEnum = gallazaBuilderV2.issuingCountrySkippedEnum
    }

    override fun describeContents(): Int {
        return 0
    }

    // The logging level is not written to the parcel
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in the Parcel constructor: token, UI settings,
        // locale, issuing-country name.
        parcel.writeString(authToken)
        parcel.writeParcelable(gallazaUISettingsV2, flags)
        parcel.writeString(selectedLocale)
        // Stored by constant name, so renaming an IssuingCountrySkippedEnum constant makes valueOf
        // fail when the Parcel is read.
        parcel.writeString(issuingCountrySkippedEnum.name)
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. The logging level is not read,
     * so it keeps its NONE default.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!) {
        gallazaUISettingsV2 = parcel.readParcelable(GallazaUISettingsV2::class.java.classLoader)!!
        selectedLocale = parcel.readString()
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        issuingCountrySkippedEnum =
            com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum.valueOf(parcel.readString()!!)
    }

    /**
     * Settings constructor builder
     */
    class GallazaBuilderV2 {
        // Set default value to authToken
        var authToken: String = ""
        /**
         * Defaults to a fresh GallazaUISettingsV2, so build() never needs a UI settings object from
         * the caller.
         */
        var gallazaUISettingsV2: com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2 =
            com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2()

        /**
         * Left null when no locale is chosen.
         */
        var selectedLocale: String? = null
        var gallazaSDKLoggingEnum: GallazaSDKLoggingSettings.GallazaSDKLoggingEnum

        var issuingCountrySkippedEnum: com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum

        /**
         * Defaults: no logging and no issuing-country skip.
         */
        init {
            gallazaSDKLoggingEnum = com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.NONE
            issuingCountrySkippedEnum =
                com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum.IssuingCountryNotSkipped
        }

        /**
         * This method allows to add authorization token
         * @param authToken authorization token
         * @return Current GallazaSettingsV2 builder
         */
        fun withAuthToken(authToken: String): GallazaBuilderV2 {
            this.authToken = authToken
            return this
        }

        /**
         * This method allows to add gallazaUISettingsV2 object
         * @param gallazaUISettingsV2 All UI settings with default values
         * @return Current GallazaSettingsV2 builder
         */
        fun withGallazaUISettingsV2(gallazaUISettingsV2: GallazaUISettingsV2): GallazaBuilderV2 {
            this.gallazaUISettingsV2 = gallazaUISettingsV2
            return this
        }

        /**
         * This method allows user to set locale language
         * @param selectedLocale What selected locale would be set in GallazaSDK
         * @return Current GallazaSettingsV2 builder
         */
        fun withSelectedLocale(selectedLocale: GallazaLocaleEnum): GallazaBuilderV2 {
            // Only the locale code string is kept, so the settings store "lt" rather than the enum
            // constant.
            this.selectedLocale = selectedLocale.locale
            return this
        }

        /**
         * Use this method if you want to skip client to select documents issuing country
         * @return Current GallazaSettingsV2 builder
         */
        fun withDocumentIssuingCountrySkipped(): GallazaBuilderV2 {
            // This can only turn the skip on; no builder method turns it back off.
            issuingCountrySkippedEnum =
                com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum.IssuingCountrySkipped
            return this
        }

        /**
         * Use this method to set the GallazaSDK logging level
         * @param gallazaSDKLoggingEnum Selected logging level
         * @return Current GallazaSettingsV2 builder
         */
        fun withLogging(gallazaSDKLoggingEnum: GallazaSDKLoggingSettings.GallazaSDKLoggingEnum): GallazaBuilderV2 {
            this.gallazaSDKLoggingEnum = gallazaSDKLoggingEnum
            return this
        }

        /**
         * Creates new settings instance
         * @return Object with current settings
         */
        fun build(): GallazaSettingsV2 {
            // Builds without validation; if withAuthToken was never called, the token is the empty
            // default.
            return GallazaSettingsV2(this)
        }
    }

    companion object CREATOR : Parcelable.Creator<GallazaSettingsV2> {
        override fun createFromParcel(parcel: Parcel): GallazaSettingsV2 {
            return GallazaSettingsV2(parcel)
        }

        override fun newArray(size: Int): Array<GallazaSettingsV2?> {
            // Required by Parcelable.Creator; the array starts with every element null.
            return arrayOfNulls<GallazaSettingsV2>(size)
        }
    }
}
