/*
 * Holds optional appearance settings for a liveness check screen and passes them between Android
 * components as a Parcelable. Each Int? or Boolean? property is written with Parcel.writeValue in
 * one fixed order, and the Parcel constructor reads it back in that same order, so a null value
 * stays null through the round trip. The nested LivenessIdCheckCustomization is parceled the same
 * way and stored as the last entry. The Typeface and ZoomCustomization properties are never
 * written, so any instance rebuilt through CREATOR has them null.
 */
package com.gallaza.gallazaSdk.api.liveliness

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import com.facetec.zoom.sdk.ZoomCustomization

/**
 * Every property is mutable and starts unset, except the two Boolean flags and the nested
 * customization, so callers set only what they want to change. A new property needs a matching
 * write and read at the same position in both lists; otherwise every later value is read into the
 * wrong field.
 */
class GallazaLivenessUISettings() : Parcelable {

    var livenessFeedbackBackgroundColor: Int? = null
    /**
     * This property is skipped by both writeToParcel and the Parcel constructor, so it reads as
     * null after parceling even if it was set before.
     */
    var livenessFeedbackFont: Typeface? = null
    var livenessFrameBackgroundColor: Int? = null
    var livenessFrameColor: Int? = null
    var livenessFrameWidth: Int? = null
    var livenessCancelButtonImage: Int? = null
    var livenessIdentificationOvalProgressColor1: Int? = null
    var livenessIdentificationOvalProgressColor2: Int? = null
    var livenessIdentificationProgressStrokeWidth: Int? = null
    var livenessIdentificationProgressRadialOffset: Int? = null
    var livenessIdentificationProgressStrokeColor: Int? = null
    var livenessOverlayBrandingImage: Int? = null
    var livenessReadyScreenForegroundColor: Int? = null
    var livenessReadyScreenBackgroundColor: Int? = null
    var livenessReadyScreenTextBackgroundColor: Int? = null
    var livenessReadyScreenButtonBorderColor: Int? = null
    var livenessReadyScreenButtonBorderWidth: Int? = null
    var livenessReadyScreenButtonCornerRadius: Int? = null
    var livenessReadyScreenButtonBackgroundNormalColor: Int? = null
    var livenessReadyScreenButtonBackgroundHighlightedColor: Int? = null
    var livenessReadyScreenButtonBackgroundDisabledColor: Int? = null
    /**
     * This starts as true rather than null, but an explicit null is still parceled and read back
     * as null.
     */
    var livenessReadyScreenShowBrandingImage: Boolean? = true
    var livenessCameraPermissionsScreenImage: Int? = null
    var livenessResultScreenForegroundColor: Int? = null
    var livenessResultScreenIndicatorColor: Int? = null
    var livenessResultScreenUploadProgressFillColor: Int? = null
    var livenessResultScreenUploadProgressTrackColor: Int? = null
    /**
     * This also defaults to true and round-trips the same way as
     * livenessReadyScreenShowBrandingImage.
     */
    var livenessResultScreenShowUploadProgressBar: Boolean? = true
    var livenessResultScreenResultAnimationSuccessBackgroundImage: Int? = null

    // -- ID Check Customization --
    var livenessIdCheckCustomization = LivenessIdCheckCustomization()

    // Not written to the parcel
    var livenessCustomUISettings: ZoomCustomization? = null

    /**
     * Rebuilds an instance from a parcel filled by writeToParcel, reading one value for each value
     * written and skipping livenessFeedbackFont just as the writer does. Calling this() first
     * applies the defaults, and each parceled value then overwrites them, nulls included.
     */
    constructor(parcel: Parcel) : this() {
        // readValue returns the boxed Int, or null if null was written. The safe cast also yields
        // null, instead of throwing, if the entry at this position is not an Int.
        livenessFeedbackBackgroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessFrameBackgroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessFrameColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessFrameWidth = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessCancelButtonImage = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessIdentificationOvalProgressColor1 = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessIdentificationOvalProgressColor2 = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessIdentificationProgressStrokeWidth = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessIdentificationProgressRadialOffset = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessIdentificationProgressStrokeColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessOverlayBrandingImage = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenForegroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenBackgroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenTextBackgroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenButtonBorderColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenButtonBorderWidth = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenButtonCornerRadius = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenButtonBackgroundNormalColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenButtonBackgroundHighlightedColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessReadyScreenButtonBackgroundDisabledColor = parcel.readValue(Int::class.java.classLoader) as? Int
        // This reads a Boolean to match the writeValue of the same property at the same position,
        // and a stored null replaces the true default.
        livenessReadyScreenShowBrandingImage = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        livenessCameraPermissionsScreenImage = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessResultScreenForegroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessResultScreenIndicatorColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessResultScreenUploadProgressFillColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessResultScreenUploadProgressTrackColor = parcel.readValue(Int::class.java.classLoader) as? Int
        livenessResultScreenShowUploadProgressBar = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        livenessResultScreenResultAnimationSuccessBackgroundImage = parcel.readValue(Int::class.java.classLoader) as? Int
        // The nested settings must be present here, because writeToParcel always writes this
        // non-null property. A null read would throw NullPointerException from the non-null
        // assertion.
        livenessIdCheckCustomization = parcel.readParcelable(LivenessIdCheckCustomization::class.java.classLoader)!!
    }

    /**
     * writeValue stores a type tag with each value, so nulls and boxed values survive the trip.
     * The order here must stay identical to the Parcel constructor, and flags is passed on to the
     * nested Parcelable unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(livenessFeedbackBackgroundColor)
        parcel.writeValue(livenessFrameBackgroundColor)
        parcel.writeValue(livenessFrameColor)
        parcel.writeValue(livenessFrameWidth)
        parcel.writeValue(livenessCancelButtonImage)
        parcel.writeValue(livenessIdentificationOvalProgressColor1)
        parcel.writeValue(livenessIdentificationOvalProgressColor2)
        parcel.writeValue(livenessIdentificationProgressStrokeWidth)
        parcel.writeValue(livenessIdentificationProgressRadialOffset)
        parcel.writeValue(livenessIdentificationProgressStrokeColor)
        parcel.writeValue(livenessOverlayBrandingImage)
        parcel.writeValue(livenessReadyScreenForegroundColor)
        parcel.writeValue(livenessReadyScreenBackgroundColor)
        parcel.writeValue(livenessReadyScreenTextBackgroundColor)
        parcel.writeValue(livenessReadyScreenButtonBorderColor)
        parcel.writeValue(livenessReadyScreenButtonBorderWidth)
        parcel.writeValue(livenessReadyScreenButtonCornerRadius)
        parcel.writeValue(livenessReadyScreenButtonBackgroundNormalColor)
        parcel.writeValue(livenessReadyScreenButtonBackgroundHighlightedColor)
        parcel.writeValue(livenessReadyScreenButtonBackgroundDisabledColor)
        parcel.writeValue(livenessReadyScreenShowBrandingImage)
        parcel.writeValue(livenessCameraPermissionsScreenImage)
        parcel.writeValue(livenessResultScreenForegroundColor)
        parcel.writeValue(livenessResultScreenIndicatorColor)
        parcel.writeValue(livenessResultScreenUploadProgressFillColor)
        parcel.writeValue(livenessResultScreenUploadProgressTrackColor)
        parcel.writeValue(livenessResultScreenShowUploadProgressBar)
        parcel.writeValue(livenessResultScreenResultAnimationSuccessBackgroundImage)
        // This is written last, after the 28 plain values, so the constructor reads it last.
        parcel.writeParcelable(livenessIdCheckCustomization, flags)
    }

    /**
     * This returns 0 because neither class writes file descriptors into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through the static CREATOR field when it rebuilds instances, or
     * arrays of them, from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<GallazaLivenessUISettings> {
        override fun createFromParcel(parcel: Parcel): GallazaLivenessUISettings {
            return GallazaLivenessUISettings(parcel)
        }

        /**
         * The returned array has the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<GallazaLivenessUISettings?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Holds five optional colors for the ID check screens, parceled on their own and nested inside
     * the outer settings.
     */
    class LivenessIdCheckCustomization() : Parcelable {
        var buttonBackgroundNormalColor: Int? = null
        var buttonBackgroundHighlightColor: Int? = null
        var captureScreenTextBackgroundColor: Int? = null
        var reviewScreenTextBackgroundColor: Int? = null
        var captureFrameStrokeColor: Int? = null

        /**
         * Reads the five colors in the order writeToParcel writes them, and a null or non-Int
         * entry becomes null.
         */
        constructor(parcel: Parcel) : this() {
            buttonBackgroundNormalColor = parcel.readValue(Int::class.java.classLoader) as? Int
            buttonBackgroundHighlightColor = parcel.readValue(Int::class.java.classLoader) as? Int
            captureScreenTextBackgroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
            reviewScreenTextBackgroundColor = parcel.readValue(Int::class.java.classLoader) as? Int
            captureFrameStrokeColor = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        /**
         * Sets all five colors to the accent color, so an accent of 0xFF3366FF leaves every field
         * from buttonBackgroundNormalColor to captureFrameStrokeColor holding 0xFF3366FF.
         */
        constructor(gallazaLivenessAccentColor: Int, primaryColor: Int) : this() {
            buttonBackgroundNormalColor = gallazaLivenessAccentColor
            buttonBackgroundHighlightColor = gallazaLivenessAccentColor
            captureScreenTextBackgroundColor = gallazaLivenessAccentColor
            reviewScreenTextBackgroundColor = gallazaLivenessAccentColor
            captureFrameStrokeColor = gallazaLivenessAccentColor
        }

        /**
         * This field order is the contract with the Parcel constructor above, and reordering only
         * one side swaps colors after a round trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(buttonBackgroundNormalColor)
            parcel.writeValue(buttonBackgroundHighlightColor)
            parcel.writeValue(captureScreenTextBackgroundColor)
            parcel.writeValue(reviewScreenTextBackgroundColor)
            parcel.writeValue(captureFrameStrokeColor)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * readParcelable in the outer Parcel constructor reaches this CREATOR through the class
         * name that writeParcelable stored.
         */
        companion object CREATOR : Parcelable.Creator<LivenessIdCheckCustomization> {
            override fun createFromParcel(parcel: Parcel): LivenessIdCheckCustomization {
                return LivenessIdCheckCustomization(parcel)
            }

            override fun newArray(size: Int): Array<LivenessIdCheckCustomization?> {
                return arrayOfNulls(size)
            }
        }
    }
}
