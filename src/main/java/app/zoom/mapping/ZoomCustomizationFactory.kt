/*
 * Builds the ZoomCustomization used for a liveness session and maps a session status to a string
 * resource id for an alert message. If the caller supplies a finished customization object, it is
 * returned as is. Otherwise a base frame and feedback setup is created. Then either the caller's
 * GallazaLivenessUISettings or a default set built here is applied to it through
 * GallazaLivenessUIHelper. The isDesignV2FlowEnabled flag chooses between the two colour and
 * drawable variants used for those defaults.
 */
package app.zoom.mapping

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.facetec.zoom.sdk.ZoomCustomization
import com.facetec.zoom.sdk.ZoomExitAnimationStyle
import com.facetec.zoom.sdk.ZoomFeedbackCustomization
import com.facetec.zoom.sdk.ZoomFrameCustomization
import com.facetec.zoom.sdk.ZoomSessionStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUIHelper
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallazaSdk.R

object ZoomCustomizationFactory {

    /**
     * Returns a string resource id, not text. Only TIMEOUT has its own message, and every other
     * status, including non-error ones, falls through to the default error message.
     */
    fun mapSessionStatusToMessage(zoomSessionStatus: ZoomSessionStatus): Int = when (zoomSessionStatus) {
        ZoomSessionStatus.TIMEOUT -> R.string.gallaza_alert_message_liveness_face_timeout_error
        else -> R.string.gallaza_alert_message_liveness_default_error
    }

    fun createCustomization(
        context: Context, // should be safe to pass activity here, because it's not saved anywhere
        settings: GallazaLivenessUISettings?,
        gallazaSettings: GallazaSettings
    ): ZoomCustomization {

        // A ready-made customization skips everything below, so context and gallazaSettings are
        // ignored and none of the defaults apply.
        if (settings?.livenessCustomUISettings != null) {
            return settings.livenessCustomUISettings!!
        }

        // This is non-null only in the V2 design, and it later decides the oval progress colours
        // in the default branch.
        val backgroundColor = if (gallazaSettings.isDesignV2FlowEnabled) {
            ContextCompat.getColor(context, R.color.gallazaWhite)
        } else {
            null
        }

        val livenessBackgroundColor = ContextCompat.getColor(context, R.color.gallazaLivenessBackgroundColor)

        // The accent colour feeds the feedback background and most of the ready-screen and
        // result-screen defaults, so changing it here restyles all of them together.
        val accentColor = if (gallazaSettings.isDesignV2FlowEnabled) {
            ContextCompat.getColor(context, R.color.gallazaFaceCameraPreviewSessionLivenessAccentColor)
        } else {
            ContextCompat.getColor(context, R.color.gallazaColorAccent)
        }

        val customization = ZoomCustomization()
        val feedbackCustomization = ZoomFeedbackCustomization()
        val frameCustomization = ZoomFrameCustomization()

        // These base values are set before setupCustomLiveness runs on the same object, so any
        // field the helper sets afterwards replaces them.
        frameCustomization.topMargin = 0
        frameCustomization.sizeRatio = 1.0f
        feedbackCustomization.backgroundColors = accentColor
        customization.mainInterfaceEntryTransitionTime = 1.0
        customization.setFrameCustomization(frameCustomization)
        customization.setFeedbackCustomization(feedbackCustomization)
        // Exit animations are turned off for both successful and unsuccessful sessions.
        customization.setExitAnimationSuccessCustom(ZoomExitAnimationStyle.NONE)
        customization.setExitAnimationUnsuccessCustom(ZoomExitAnimationStyle.NONE)

        // Caller settings are handed to the helper unchanged, and none of the defaults in the else
        // branch are used for them.
        if (settings != null) {
            val livenessUIHelper = GallazaLivenessUIHelper(settings)
            livenessUIHelper.setupCustomLiveness(customization)
        } else {
            // This shadows the nullable parameter with a fresh settings object that is filled
            // entirely with defaults.
            val settings = GallazaLivenessUISettings()
            settings.livenessFeedbackBackgroundColor = accentColor
            settings.livenessFrameBackgroundColor = livenessBackgroundColor
            settings.livenessFrameColor = livenessBackgroundColor
            settings.livenessFrameWidth = 0
            settings.livenessIdentificationProgressStrokeWidth = 2
            settings.livenessIdentificationProgressRadialOffset = 6
            settings.livenessIdentificationProgressStrokeColor = accentColor
            settings.livenessIdentificationOvalProgressColor1 = livenessBackgroundColor
            settings.livenessIdentificationOvalProgressColor2 = livenessBackgroundColor

            // Each design flag value selects a matching set of drawables: the _v2 resources when
            // the flag is on, and the plain ones otherwise.
            if (gallazaSettings.isDesignV2FlowEnabled) {
                settings.livenessCancelButtonImage = R.drawable.gallaza_ic_liveliness_camera_session_cancel_image_v2
                settings.livenessCameraPermissionsScreenImage = R.drawable.gallaza_ic_liveliness_camera_permissions_screen_image_v2
                settings.livenessOverlayBrandingImage = R.drawable.gallaza_ic_liveliness_overlay_branding_image_v2
            } else {
                settings.livenessCancelButtonImage = R.drawable.gallaza_ic_liveliness_camera_session_cancel_image
                settings.livenessCameraPermissionsScreenImage = R.drawable.gallaza_ic_liveliness_camera_permissions_screen_image
                settings.livenessOverlayBrandingImage = R.drawable.gallaza_ic_liveliness_overlay_branding_image
            }

            // The ready-screen foreground and the disabled button colour use gallazaSecondColorV2
            // whichever design is active.
            settings.livenessReadyScreenForegroundColor = ContextCompat.getColor(context, R.color.gallazaSecondColorV2)
            settings.livenessReadyScreenBackgroundColor = livenessBackgroundColor
            settings.livenessReadyScreenTextBackgroundColor = accentColor
            settings.livenessReadyScreenButtonBorderColor = accentColor
            settings.livenessReadyScreenButtonBorderWidth = 1
            settings.livenessReadyScreenButtonCornerRadius = 4
            settings.livenessReadyScreenButtonBackgroundNormalColor = accentColor
            settings.livenessReadyScreenButtonBackgroundHighlightedColor = accentColor
            settings.livenessReadyScreenButtonBackgroundDisabledColor = ContextCompat.getColor(context, R.color.gallazaSecondColorV2)
            settings.livenessReadyScreenShowBrandingImage = true
            settings.livenessResultScreenForegroundColor = ContextCompat.getColor(context, R.color.gallazaSecondColorV2)
            settings.livenessResultScreenIndicatorColor = accentColor
            settings.livenessResultScreenUploadProgressFillColor = accentColor
            settings.livenessResultScreenUploadProgressTrackColor = livenessBackgroundColor
            settings.livenessResultScreenShowUploadProgressBar = true
            // The ID-check customization takes the accent colour first and the liveness background
            // colour second.
            settings.livenessIdCheckCustomization = GallazaLivenessUISettings.LivenessIdCheckCustomization(
                accentColor,
                livenessBackgroundColor
            )

            if (gallazaSettings.isDesignV2FlowEnabled) {
                settings.livenessResultScreenResultAnimationSuccessBackgroundImage =
                    R.drawable.gallaza_ic_liveliness_results_success_icon_background_v2
            } else {
                settings.livenessResultScreenResultAnimationSuccessBackgroundImage =
                    R.drawable.gallaza_ic_liveliness_results_success_icon_background
            }

            // For example, in V2 both oval progress colours become gallazaWhite, while in the
            // older design both become gallazaColorAccent. Either way, the values set a few lines
            // above are replaced here.
            if (backgroundColor != null) {
                settings.livenessIdentificationOvalProgressColor1 = backgroundColor
                settings.livenessIdentificationOvalProgressColor2 = backgroundColor
            } else {
                settings.livenessIdentificationOvalProgressColor1 = accentColor
                settings.livenessIdentificationOvalProgressColor2 = accentColor
            }

            // The font is loaded from the app's assets folder each time a default customization is
            // built, so the file must exist at this exact path.
            settings.livenessFeedbackFont = Typeface.createFromAsset(context.assets,
                "fonts/hkgrotesk_bold.ttf")
            // The defaults only reach the customization through this helper call, so any setting
            // added above needs the helper to apply it.
            val livenessUIHelper = GallazaLivenessUIHelper(settings)
            livenessUIHelper.setupCustomLiveness(customization)
        }

        return customization
    }
}
