package com.gallaza.gallazaSdk.api.ui

import android.os.Parcel
import android.os.Parcelable

import app.liveness.flags.LivenessSettings
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings

/**
 * Main class for defining SDK settings or customizations
 */
class GallazaUISettingsV2() : Parcelable {

    var isConfirmationViewNeeded: Boolean = false

    var isLanguageSelectionNeeded: Boolean = true

    var areInstructionsNeeded: Boolean? = null

    /**
     * Exposes more customization for liveness flow
     */
    var gallazaLivenessUISettingsV2: GallazaLivenessUISettings? = null

    /**
     * Liveness details
     */
    var gallazaLivenessSettings: LivenessSettings = LivenessSettings()

    /**
     * Settings and customizations for identification results
     */
    var gallazaIdentificationResultsUISettingsV2: GallazaIdentificationResultsUISettingsV2 = GallazaIdentificationResultsUISettingsV2()

    /**
     * Copies every builder field; a new setting must be added here, in the builder, and in both
     * parcel methods.
     */
    private constructor(gallazaBuilder: GallazaUIBuilderV2) : this() {
        isConfirmationViewNeeded = gallazaBuilder.isConfirmationViewNeeded
        isLanguageSelectionNeeded = gallazaBuilder.isLanguageSelectionNeeded
        areInstructionsNeeded = gallazaBuilder.areInstructionsNeeded
        gallazaLivenessUISettingsV2 = gallazaBuilder.gallazaLivenessUISettingsV2
        gallazaLivenessSettings = gallazaBuilder.gallazaLivenessSettings
        gallazaIdentificationResultsUISettingsV2 =
            gallazaBuilder.gallazaIdentificationResultsUISettingsV2
    }

    /**
     * Field reads must match writeToParcel order exactly; any reordering misaligns every later
     * field.
     */
    constructor(parcel: Parcel) : this() {
        isConfirmationViewNeeded = parcel.readByte() != 0.toByte()
        isLanguageSelectionNeeded = parcel.readByte() != 0.toByte()
        // writeValue keeps null distinct from false, so an unset instructions choice survives the
        // round trip.
        areInstructionsNeeded = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        gallazaLivenessUISettingsV2 = parcel.readParcelable(GallazaLivenessUISettings::class.java.classLoader)
        // Non-null asserted because writeToParcel always writes a non-null LivenessSettings here.
        gallazaLivenessSettings = parcel.readParcelable(LivenessSettings::class.java.classLoader)!!
        // Same as above: the results settings are always written non-null, so the assertion holds
        // for parcels from this class.
        gallazaIdentificationResultsUISettingsV2 = parcel.readParcelable(GallazaIdentificationResultsUISettingsV2::class.java.classLoader)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans stored as one byte, 1 or 0; any nonzero byte reads back as true.
        parcel.writeByte(if (isConfirmationViewNeeded) 1 else 0)
        parcel.writeByte(if (isLanguageSelectionNeeded) 1 else 0)
        parcel.writeValue(areInstructionsNeeded)
        // This value may be null; writeParcelable records null and readParcelable returns null for
        // it.
        parcel.writeParcelable(gallazaLivenessUISettingsV2, flags)
        parcel.writeParcelable(gallazaLivenessSettings, flags)
        parcel.writeParcelable(gallazaIdentificationResultsUISettingsV2, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GallazaUISettingsV2> {
        override fun createFromParcel(parcel: Parcel): GallazaUISettingsV2 {
            return GallazaUISettingsV2(parcel)
        }

        override fun newArray(size: Int): Array<GallazaUISettingsV2?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Defaults here mirror the outer class defaults, so an unconfigured builder yields the same
     * settings as the no-arg constructor.
     */
    class GallazaUIBuilderV2 {
        var isConfirmationViewNeeded: Boolean = false
        var isLanguageSelectionNeeded: Boolean = true
        /**
         * Null means no explicit choice was made; withInstructions only ever sets true or false.
         */
        var areInstructionsNeeded: Boolean? = null
        var gallazaLivenessUISettingsV2: GallazaLivenessUISettings? = null
        var gallazaLivenessSettings: LivenessSettings = LivenessSettings()
        var gallazaIdentificationResultsUISettingsV2: GallazaIdentificationResultsUISettingsV2 =
            GallazaIdentificationResultsUISettingsV2()

        /**
         * @param isConfirmationViewNeeded If confirmation should be seen.
         * @return Builder instance for chaining other operations.
         */
        fun withConfirmationView(isConfirmationViewNeeded: Boolean): GallazaUIBuilderV2 {
            this.isConfirmationViewNeeded = isConfirmationViewNeeded
            return this
        }

        /**
         * @param isLanguageSelectionNeeded If language selection should be seen.
         * @return Builder instance for chaining other operations.
         */
        fun withLanguageSelection(isLanguageSelectionNeeded: Boolean): GallazaUIBuilderV2{
            this.isLanguageSelectionNeeded = isLanguageSelectionNeeded
            return this
        }

        /**
         * @param areInstructionsNeeded If instructions should be seen.
         * @return Builder instance for chaining other operations.
         */
        fun withInstructions(areInstructionsNeeded: Boolean): GallazaUIBuilderV2 {
            this.areInstructionsNeeded = areInstructionsNeeded
            return this
        }

        /**
         * Exposes more customization for liveness flow
         *
         * @param gallazaLivenessUISettingsV2 Customizations for liveness flow.
         * @return Builder instance for chaining other operations.
         */
        fun withLivenessUISettings(gallazaLivenessUISettingsV2: GallazaLivenessUISettings): GallazaUIBuilderV2 {
            this.gallazaLivenessUISettingsV2 = gallazaLivenessUISettingsV2
            return this
        }

        /**
         * @param gallazaLivenessSettings Liveness details.
         * @return Builder instance for chaining other operations.
         */
        fun withLivenessSettings(gallazaLivenessSettings: LivenessSettings): GallazaUIBuilderV2 {
            this.gallazaLivenessSettings = gallazaLivenessSettings;
            return this
        }

        /**
         * Settings and customizations for identification results
         *
         * @param gallazaIdentificationResultsUISettingsV2 Customizations for identification results.
         * @return Builder instance for chaining other operations.
         */
        fun withGallazaIdentificationResultsUISettingsV2(
            gallazaIdentificationResultsUISettingsV2: GallazaIdentificationResultsUISettingsV2
        ): GallazaUIBuilderV2 {
            this.gallazaIdentificationResultsUISettingsV2 = gallazaIdentificationResultsUISettingsV2
            return this
        }

        /**
         * Each call creates a new settings object, but nested settings objects are shared by
         * reference with the builder.
         */
        fun build(): GallazaUISettingsV2 {
            return GallazaUISettingsV2(this)
        }
    }
}
