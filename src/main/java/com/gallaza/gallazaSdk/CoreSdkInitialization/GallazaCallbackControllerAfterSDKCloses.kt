/*
 * Singleton that forwards both callbacks unchanged to one registered handler and returns that
 * handler's CustomWaitingFragment. setGallazaCallBackHandlerAfterSDKCloses must run before either
 * callback, otherwise the lateinit field is unset and Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment

object GallazaCallbackControllerAfterSDKCloses : GallazaCallBackHandlerAfterSDKCloses {
    private lateinit var gallazaCallBackHandlerAfterSDKCloses: GallazaCallBackHandlerAfterSDKCloses

    /**
     * Initialize our callback
     */
    @JvmStatic
    fun setGallazaCallBackHandlerAfterSDKCloses(gallazaCallBackHandlerAfterSDKCloses: GallazaCallBackHandlerAfterSDKCloses) {
        // Each call replaces the earlier handler, so only the most recently registered one
        // receives callbacks.
        this.gallazaCallBackHandlerAfterSDKCloses = gallazaCallBackHandlerAfterSDKCloses
    }

    /**
     * Callback for onGallazaFlowFinished
     */
    override fun onGallazaFlowFinished(
        isFlowFinishedSuccessfully: Boolean,
    ): CustomWaitingFragment = gallazaCallBackHandlerAfterSDKCloses.onGallazaFlowFinished(isFlowFinishedSuccessfully)

    override fun onProcessingStarted(isAutoIdent: Boolean) {
        gallazaCallBackHandlerAfterSDKCloses.onProcessingStarted(isAutoIdent)
    }
}
