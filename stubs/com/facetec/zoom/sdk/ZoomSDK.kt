// Stand-in for the FaceTec liveness SDK's entry point (the real SDK needs a device camera and a
// renderer). It holds no licence key of its own: initialisation succeeds only with the licence text
// that the caller hands it, non-blank and with a value on each "name = value" line; otherwise it
// reports failure, getStatus stays NOT_INITIALIZED and ZoomSessionActivity refuses sessions.
package com.facetec.zoom.sdk

import android.content.Context

object ZoomSDK {
    private var status = ZoomSDKStatus.NOT_INITIALIZED
    internal var currentCustomization = ZoomCustomization()
    internal var trailType = ZoomAuditTrailType.HEIGHT_640

    abstract class InitializeCallback {
        abstract fun onCompletion(success: Boolean)
    }

    /** Nothing to load ahead: the stand-in has no models or assets. */
    @JvmStatic
    fun preload(context: Context) {
    }

    @JvmStatic
    fun setAuditTrailType(type: ZoomAuditTrailType) {
        trailType = type
    }

    @JvmStatic
    fun setCustomization(customization: ZoomCustomization) {
        currentCustomization = customization
    }

    @JvmStatic
    fun getStatus(context: Context): ZoomSDKStatus = status

    /** The device key identifier and the public key are not checked: the stand-in holds no keys. */
    @JvmStatic
    fun initializeWithLicense(
        context: Context,
        licenseText: String,
        deviceKeyIdentifier: String,
        publicKey: String,
        option: Boolean,
        callback: InitializeCallback
    ) {
        val valid = licenseText.isNotBlank() &&
                licenseText.lines().all { it.isBlank() || it.substringAfter('=').isNotBlank() }
        status = if (valid) ZoomSDKStatus.INITIALIZED else ZoomSDKStatus.NOT_INITIALIZED
        callback.onCompletion(valid)
    }
}
