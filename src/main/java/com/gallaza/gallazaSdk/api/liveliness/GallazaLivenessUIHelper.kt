/*
 * Translates a GallazaLivenessUISettings object into the FaceTec Zoom SDK's UI customization
 * objects for the liveness check and ID scan screens. The public entry point, setupCustomLiveness,
 * builds seven sub-customizations from scratch and assigns them onto the caller's
 * ZoomCustomization. It then adjusts the existing ID scan customization in place. Every setting is
 * optional: a null value leaves the SDK object's own value untouched, so only the fields the
 * settings actually provide are overridden.
 */
package com.gallaza.gallazaSdk.api.liveliness

import com.facetec.zoom.sdk.ZoomCancelButtonCustomization
import com.facetec.zoom.sdk.ZoomCustomization
import com.facetec.zoom.sdk.ZoomFeedbackCustomization
import com.facetec.zoom.sdk.ZoomFrameCustomization
import com.facetec.zoom.sdk.ZoomGuidanceCustomization
import com.facetec.zoom.sdk.ZoomOvalCustomization
import com.facetec.zoom.sdk.ZoomOverlayCustomization
import com.facetec.zoom.sdk.ZoomResultScreenCustomization

/**
 * Holds no state besides the settings it was built with, so the same helper can be applied to
 * several ZoomCustomization instances and each receives identical overrides.
 */
class GallazaLivenessUIHelper(private val gallazaLivenessUISettings: GallazaLivenessUISettings) {

    /**
     * Unlike the getters below, this edits currentCustomization.idScanCustomization directly
     * instead of building a new object, so ID scan values already on the passed customization
     * survive wherever the matching setting is null.
     */
    private fun setIdCheckCustomization(currentCustomization: ZoomCustomization) {
        gallazaLivenessUISettings.livenessIdCheckCustomization.buttonBackgroundNormalColor?.let {
            currentCustomization.idScanCustomization.buttonBackgroundNormalColor = it
        }
        gallazaLivenessUISettings.livenessIdCheckCustomization.buttonBackgroundHighlightColor?.let {
            currentCustomization.idScanCustomization.buttonBackgroundHighlightColor = it
        }
        gallazaLivenessUISettings.livenessIdCheckCustomization.captureScreenTextBackgroundColor?.let {
            currentCustomization.idScanCustomization.captureScreenTextBackgroundColor = it
        }
        gallazaLivenessUISettings.livenessIdCheckCustomization.reviewScreenTextBackgroundColor?.let {
            currentCustomization.idScanCustomization.reviewScreenTextBackgroundColor = it
        }
        gallazaLivenessUISettings.livenessIdCheckCustomization.captureFrameStrokeColor?.let {
            currentCustomization.idScanCustomization.captureFrameStrokeColor = it
        }
    }

    /**
     * Each getter starts from a newly constructed SDK object, so any field left null in the
     * settings takes that object's constructor default, not whatever the caller had set before.
     */
    private fun getResultScreenCustomization(): ZoomResultScreenCustomization {
        val customization = ZoomResultScreenCustomization()

        gallazaLivenessUISettings.livenessResultScreenForegroundColor?.let {
            customization.foregroundColor = it
        }

        gallazaLivenessUISettings.livenessResultScreenIndicatorColor?.let {
            customization.activityIndicatorColor = it
        }

        gallazaLivenessUISettings.livenessResultScreenUploadProgressFillColor?.let {
            customization.uploadProgressFillColor = it
        }

        gallazaLivenessUISettings.livenessResultScreenUploadProgressTrackColor?.let {
            customization.uploadProgressTrackColor = it
        }

        // Because this is a nullable flag, null keeps the SDK default, while an explicit false
        // still gets written and turns the bar off.
        gallazaLivenessUISettings.livenessResultScreenShowUploadProgressBar?.let {
            customization.showUploadProgressBar = it
        }

        gallazaLivenessUISettings.livenessResultScreenResultAnimationSuccessBackgroundImage?.let {
            customization.resultAnimationSuccessBackgroundImage = it
        }

        return customization
    }

    /**
     * Both values come from the settings unchanged; no conversion is done between the settings
     * types and the SDK field types here.
     */
    private fun getZoomFeedbackCustomization(): ZoomFeedbackCustomization {
        val customization = ZoomFeedbackCustomization()

        gallazaLivenessUISettings.livenessFeedbackBackgroundColor?.let {
            customization.backgroundColors = it
        }

        gallazaLivenessUISettings.livenessFeedbackFont?.let {
            customization.textFont = it
        }

        return customization
    }

    /**
     * Example: with livenessFrameColor set and livenessFrameWidth null, the result carries the
     * custom border color but the default border width of a fresh ZoomFrameCustomization.
     */
    private fun getZoomFrameCustomization(): ZoomFrameCustomization {
        val customization = ZoomFrameCustomization()

        gallazaLivenessUISettings.livenessFrameColor?.let {
            customization.borderColor = it
        }

        gallazaLivenessUISettings.livenessFrameWidth?.let {
            customization.borderWidth = it
        }

        gallazaLivenessUISettings.livenessFrameBackgroundColor?.let {
            customization.backgroundColor = it
        }

        return customization
    }

    /**
     * The two progress colors, the stroke width, the stroke color and the radial offset are each
     * copied independently, so any subset can be overridden.
     */
    private fun getZoomOvalCustomization(): ZoomOvalCustomization {
        val customization = ZoomOvalCustomization()

        gallazaLivenessUISettings.livenessIdentificationOvalProgressColor1?.let {
            customization.progressColor1 = it
        }

        gallazaLivenessUISettings.livenessIdentificationOvalProgressColor2?.let {
            customization.progressColor2 = it
        }

        gallazaLivenessUISettings.livenessIdentificationProgressStrokeWidth?.let {
            customization.strokeWidth = it
        }

        gallazaLivenessUISettings.livenessIdentificationProgressStrokeColor?.let {
            customization.strokeColor = it
        }

        gallazaLivenessUISettings.livenessIdentificationProgressRadialOffset?.let {
            customization.progressRadialOffset = it
        }

        return customization
    }

    /**
     * Combines ready screen styling with the camera permissions image, since the SDK groups both
     * under guidance customization.
     */
    private fun getZoomGuidanceCustomization(): ZoomGuidanceCustomization {
        val customization = ZoomGuidanceCustomization()

        gallazaLivenessUISettings.livenessReadyScreenForegroundColor?.let {
            customization.foregroundColor = it
        }

        gallazaLivenessUISettings.livenessReadyScreenBackgroundColor?.let {
            customization.backgroundColors = it
        }

        gallazaLivenessUISettings.livenessReadyScreenTextBackgroundColor?.let {
            customization.readyScreenTextBackgroundColor = it
        }

        gallazaLivenessUISettings.livenessReadyScreenButtonBorderColor?.let {
            customization.buttonBorderColor = it
        }

        gallazaLivenessUISettings.livenessReadyScreenButtonBorderWidth?.let {
            customization.buttonBorderWidth = it
        }

        gallazaLivenessUISettings.livenessReadyScreenButtonCornerRadius?.let {
            customization.buttonCornerRadius = it
        }

        gallazaLivenessUISettings.livenessReadyScreenButtonBackgroundNormalColor?.let {
            customization.buttonBackgroundNormalColor = it
        }

        gallazaLivenessUISettings.livenessReadyScreenButtonBackgroundHighlightedColor?.let {
            customization.buttonBackgroundHighlightColor = it
        }

        gallazaLivenessUISettings.livenessReadyScreenButtonBackgroundDisabledColor?.let {
            customization.buttonBackgroundDisabledColor = it
        }

        gallazaLivenessUISettings.livenessCameraPermissionsScreenImage?.let {
            customization.cameraPermissionsScreenImage = it
        }

        return customization
    }

    /**
     * The branding flag and image are set independently. Supplying an image while
     * livenessReadyScreenShowBrandingImage is false still stores the image on the object.
     */
    private fun getZoomOverlayCustomization(): ZoomOverlayCustomization {
        val customization = ZoomOverlayCustomization()

        gallazaLivenessUISettings.livenessReadyScreenShowBrandingImage?.let {
            customization.showBrandingImage = it
        }

        gallazaLivenessUISettings.livenessOverlayBrandingImage?.let {
            customization.brandingImage = it
        }

        return customization
    }

    /**
     * Only the custom image is exposed; the cancel button keeps its other default settings.
     */
    private fun getZoomCancelCustomization(): ZoomCancelButtonCustomization {
        val customization = ZoomCancelButtonCustomization()

        gallazaLivenessUISettings.livenessCancelButtonImage?.let {
            customization.customImage = it
        }

        return customization
    }

    /**
     * Call this before the SDK reads currentCustomization, since it mutates that object in place
     * and returns nothing. Calling it again rebuilds the seven sub-objects from the same settings,
     * so the outcome does not change.
     */
    fun setupCustomLiveness(currentCustomization: ZoomCustomization) {
        // These seven assignments target distinct fields, so their order does not matter. Each one
        // discards whatever sub-object the caller had attached to that field.
        currentCustomization.feedbackCustomization = getZoomFeedbackCustomization()
        currentCustomization.frameCustomization = getZoomFrameCustomization()
        currentCustomization.ovalCustomization = getZoomOvalCustomization()
        currentCustomization.resultScreenCustomization = getResultScreenCustomization()
        currentCustomization.guidanceCustomization = getZoomGuidanceCustomization()
        currentCustomization.overlayCustomization = getZoomOverlayCustomization()
        currentCustomization.cancelButtonCustomization = getZoomCancelCustomization()

        // Runs last and on its own because it modifies the ID scan customization already on
        // currentCustomization instead of replacing it like the assignments above.
        setIdCheckCustomization(currentCustomization)
    }

}
