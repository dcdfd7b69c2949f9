package app.liveness.sdk.init

import android.content.Context
import app.liveness.model2.LivenessLicense
import app.zoom.mapping.ZoomCustomizationFactory
import com.facetec.zoom.sdk.ZoomSDK
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUISettings

/**
 * Initializes the Zoom SDK.
 */
class LivenessSdkInitializer {

    /** The public key of the SDK. */
    private val publicKey = "-----BEGIN PUBLIC KEY-----\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArHQrrYUheFa1TE2/UHV5\n" +
            "7DeNI6H7ksrPyHZR4Asm60Cp1qyy3xeJrDFtmOd08s+bhK2l8E4r+SWFuiCcnP0Z\n" +
            "ZpolS1WHdz7J1Fh9Yz5H2/UtXrs632ALOF/x5ub3SwjT85AM1+qBVZ22juFe3h+x\n" +
            "N/2k7ZLP9b2Ol/2za7LMhgu5F2xzKkx319MksbMWeTrDeMqVFsvzjHhSgg2quSpj\n" +
            "q/4t2Q4xMXgf6Fy0sNdlDYaY5QPPG+s7E/yJMHlWrH6rrDdi2Jaic8OZfnyRonWi\n" +
            "GXoJCu2qyesUBTxM0Ip60U8FRgMfP6Adpq+i8ziRPbMO+zRUhSeCBuBp8zGRcWOd\n" +
            "jwIDAQAB\n" +
            "-----END PUBLIC KEY-----\n"

    /** The license key. */
    private val licenseKey = "YOUR_DEVICE_KEY_IDENTIFIER"

    /**
     * Initializes the Zoom SDK.
     *
     * @param activityContext The context.
     * @param livelinessLicense The liveness license.
     * @param zoomInitializationCallback The callback to receive the initialization result.
     */
    fun initialize(
        activityContext: Context,
        livelinessLicense: LivenessLicense,
        zoomInitializationCallback: ZoomSDK.InitializeCallback
    ) {
        // The license text comes from the caller while the key identifier and public key are fixed
        // on this class; the `true` flag is passed unchanged to the SDK.
        ZoomSDK.initializeWithLicense(
            activityContext,
            livelinessLicense.license,
            licenseKey,
            publicKey,
            true,
            zoomInitializationCallback
        )
    }

    /**
     * Initializes the Zoom SDK with the given settings.
     *
     * @param activityContext The context.
     * @param gallazaSettings The settings used to customize the SDK.
     * @param livelinessLicense The liveness license.
     * @param zoomInitializationCallback The callback to receive the initialization result.
     */
    fun initializeWithSettings(
        activityContext: Context,
        gallazaSettings: GallazaSettings,
        livelinessLicense: LivenessLicense,
        zoomInitializationCallback: ZoomSDK.InitializeCallback
    ) {
        // Only the liveness part of the UI settings feeds the customization, but the full settings
        // object is passed alongside it.
        val gallazaUISettings: GallazaUISettings = gallazaSettings.gallazaUISettings

        // Customization is set before initialization so that the SDK already holds it when
        // initialization starts; swapping these two calls changes that order.
        ZoomSDK.setCustomization(
            ZoomCustomizationFactory.createCustomization(
                activityContext,
                gallazaUISettings.gallazaLivenessUISettings,
                gallazaSettings
            )
        )

        // Same arguments as `initialize`, so both entry points differ only in the customization
        // step above.
        ZoomSDK.initializeWithLicense(
            activityContext,
            livelinessLicense.license,
            licenseKey,
            publicKey,
            true,
            zoomInitializationCallback
        )
    }
}
