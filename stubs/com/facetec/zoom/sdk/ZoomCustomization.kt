// Stand-in for the FaceTec liveness SDK's look settings: plain holders of the values its callers set.
// ZoomSDK.setCustomization keeps the ZoomCustomization; ZoomSessionActivity paints its frame background.
package com.facetec.zoom.sdk

import android.graphics.Typeface

class ZoomCustomization {
    var mainInterfaceEntryTransitionTime = 0.0
    @JvmField var frameCustomization = ZoomFrameCustomization()
    @JvmField var feedbackCustomization = ZoomFeedbackCustomization()
    var ovalCustomization = ZoomOvalCustomization()
    var resultScreenCustomization = ZoomResultScreenCustomization()
    var guidanceCustomization = ZoomGuidanceCustomization()
    var overlayCustomization = ZoomOverlayCustomization()
    var cancelButtonCustomization = ZoomCancelButtonCustomization()
    val idScanCustomization = ZoomIDScanCustomization()
    internal var exitAnimationSuccess: ZoomExitAnimationStyle? = null
    internal var exitAnimationUnsuccess: ZoomExitAnimationStyle? = null

    fun setFrameCustomization(customization: ZoomFrameCustomization) {
        frameCustomization = customization
    }

    fun setFeedbackCustomization(customization: ZoomFeedbackCustomization) {
        feedbackCustomization = customization
    }

    fun setExitAnimationSuccessCustom(style: ZoomExitAnimationStyle) {
        exitAnimationSuccess = style
    }

    fun setExitAnimationUnsuccessCustom(style: ZoomExitAnimationStyle) {
        exitAnimationUnsuccess = style
    }
}

class ZoomFrameCustomization {
    var topMargin = 0
    var sizeRatio = 1f
    var borderColor = 0
    var borderWidth = 0
    var backgroundColor = 0
}

class ZoomFeedbackCustomization {
    var backgroundColors = 0
    var textFont: Typeface? = null
}

class ZoomOvalCustomization {
    var progressColor1 = 0
    var progressColor2 = 0
    var strokeWidth = 0
    var strokeColor = 0
    var progressRadialOffset = 0
}

class ZoomResultScreenCustomization {
    var foregroundColor = 0
    var activityIndicatorColor = 0
    var uploadProgressFillColor = 0
    var uploadProgressTrackColor = 0
    var showUploadProgressBar = true
    var resultAnimationSuccessBackgroundImage = 0
}

class ZoomGuidanceCustomization {
    var foregroundColor = 0
    var backgroundColors = 0
    var readyScreenTextBackgroundColor = 0
    var buttonBorderColor = 0
    var buttonBorderWidth = 0
    var buttonCornerRadius = 0
    var buttonBackgroundNormalColor = 0
    var buttonBackgroundHighlightColor = 0
    var buttonBackgroundDisabledColor = 0
    var cameraPermissionsScreenImage = 0
}

class ZoomOverlayCustomization {
    var showBrandingImage = true
    var brandingImage = 0
}

class ZoomCancelButtonCustomization {
    var customImage = 0
}

class ZoomIDScanCustomization {
    var buttonBackgroundNormalColor = 0
    var buttonBackgroundHighlightColor = 0
    var captureScreenTextBackgroundColor = 0
    var reviewScreenTextBackgroundColor = 0
    var captureFrameStrokeColor = 0
}
