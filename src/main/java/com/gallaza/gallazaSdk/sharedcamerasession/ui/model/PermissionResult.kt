package com.gallaza.gallazaSdk.sharedcamerasession.ui.model

/**
 * Outcome of handling a permission result, returned by PermissionsDelegateUtil.
 */
sealed class PermissionResult {
    /**
     * Camera permission was granted
     */
    object Granted : PermissionResult()

    /**
     * Camera permission was denied, but can be requested again
     */
    object Denied : PermissionResult()

    /**
     * Camera permission was permanently denied (don't ask again)
     */
    object PermanentlyDenied : PermissionResult()

    /**
     * This was not a camera permission request
     */
    object NotCameraRequest : PermissionResult()

    /**
     * Permission request was cancelled
     */
    object Cancelled : PermissionResult()
}
