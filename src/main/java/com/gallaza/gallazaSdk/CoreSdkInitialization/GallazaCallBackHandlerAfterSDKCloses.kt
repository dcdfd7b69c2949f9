/*
 * Callback pair: onGallazaFlowFinished takes a success flag and must return a
 * CustomWaitingFragment, while onProcessingStarted takes isAutoIdent.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment

interface GallazaCallBackHandlerAfterSDKCloses {
    fun onGallazaFlowFinished(
        isFlowFinishedSuccessfully: Boolean,
    ): CustomWaitingFragment

    fun onProcessingStarted(
        isAutoIdent: Boolean,
    )
}
