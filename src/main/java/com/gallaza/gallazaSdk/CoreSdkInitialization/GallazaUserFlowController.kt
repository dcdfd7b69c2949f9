/*
 * Turns each flow event into a name:value line in the SDK callback log; for example,
 * onPhotosUploaded(true) logs onPhotosUploaded:true.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import com.gallaza.idenfysdk.core.logging.LoggingHelper

/**
 * Reports the user's steps through the flow to the SDK callback log.
 */
object GallazaUserFlowController {

    /**
     * The country string is logged exactly as given.
     */
    fun onIssuingCountrySelected(country: String) {
        LoggingHelper.logSDKCallbacks("onIssuingCountrySelected:$country")
    }

    fun onDocumentSelected(documentType: String) {
        LoggingHelper.logSDKCallbacks("onDocumentSelected:$documentType")
    }

    fun onPhotosUploaded(uploaded: Boolean) {
        LoggingHelper.logSDKCallbacks("onPhotosUploaded:$uploaded")
    }

    fun onProcessingStarted(started: Boolean) {
        LoggingHelper.logSDKCallbacks("onProcessingStarted:$started")
    }
}
