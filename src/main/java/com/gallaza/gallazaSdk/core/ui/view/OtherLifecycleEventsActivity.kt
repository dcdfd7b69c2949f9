/*
 * Routes activity results from the camera and liveness screens and keeps flow state across
 * recreation. A RESULT_OK result is routed by request code: to a tagged camera fragment, into the
 * view model for the selfie camera, or, for any other code with data, to the liveness session
 * handler. A RESULT_CANCELED result for one of the three camera codes only marks the camera as
 * restarted. onSaveInstanceState writes either the finished identification result or the current
 * error into the bundle, plus the settings.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.Keep
import com.facetec.zoom.sdk.ZoomSessionActivity
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationStep
import com.gallaza.idenfysdk.core.extensions.livedataextensions.Event
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import androidx.fragment.app.Fragment

open class OtherLifecycleEventsActivity: LivenessBaseActivity() {
    /**
     * When true, the next successful selfie-camera result is discarded once and the flag is
     * cleared.
     */
    var skipNextResult = false

    /**
     * Any of the three camera codes sets cameraRestarted; other codes are ignored.
     */
    private fun handleResultCode(requestCode: Int) {
        @Suppress("DuplicatedCode")
        when (requestCode) {
            REQUEST_CODE_FROM_DOCUMENT_CAMERA -> gallazaMainViewModel.cameraRestarted = true
            REQUEST_CODE_FROM_SELFIE_FACE_CAMERA -> gallazaMainViewModel.cameraRestarted = true
            REQUEST_CODE_FROM_FACE_CAMERA -> gallazaMainViewModel.cameraRestarted = true
        }
    }


    private fun dispatchActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // If the tagged fragment is not attached, the result is dropped. For example, code 101
        // with no "DocumentsCameraSessionFragment" returns with no effect. Codes other than 101 to
        // 103 reach handleZoomResult only when data is non-null.
        when (requestCode) {
            REQUEST_CODE_FROM_DOCUMENT_CAMERA -> {
                val documentCameraFragment: Fragment =
                    supportFragmentManager.findFragmentByTag(
                        "DocumentsCameraSessionFragment"
                    ) ?: return
                documentCameraFragment.onActivityResult(requestCode, resultCode, data)
            }

            REQUEST_CODE_FROM_FACE_CAMERA -> {
                val faceCameraFragment: Fragment =
                    supportFragmentManager.findFragmentByTag(
                        "FACE_CAMERA_SESSION_FRAGMENT"
                    ) ?: return
                faceCameraFragment.onActivityResult(requestCode, resultCode, data)
            }

            REQUEST_CODE_FROM_SELFIE_FACE_CAMERA -> {
                if (skipNextResult) {
                    skipNextResult = false
                    return
                }

                gallazaMainViewModel.apply {
                    setImageUri(data?.data)
                    setPhotoTaken(true)
                }
            }

            else -> if (data != null) handleZoomResult(data)
        }
    }

    private fun handleZoomResult(data: Intent) {
        // Returns when there is no presenter or a session is already in progress. Otherwise the
        // Started event is posted through postValue, which delivers it asynchronously, and then
        // the result is handled. The later !! depends on the presenter checked here.
        livenessPresenter?.apply {
            if (zoomInProgress) {
                return
            }

        } ?: return

        val result = ZoomSessionActivity.getZoomSessionResultFromActivityResult(data)
        gallazaMainViewModel.livenessEventLiveData.postValue(Event(ZoomIdCheckInitializationStep.Started))
        handleZoomSessionResult(result, livenessPresenter!!.zoomIdCheckInitializationParentVC)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoggingHelper.LogLifecycleInfo("onActivityResultCameraPreviewActivity")

        // Result codes other than OK and CANCELED are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                dispatchActivityResult(requestCode, resultCode, data)
            }

            Activity.RESULT_CANCELED -> {
                handleResultCode(requestCode)
            }
        }
    }

    /**
     * These request codes select the branches in both result handlers; any other code is treated
     * as a liveness result.
     */
    @Keep
    companion object {
        const val REQUEST_CODE_FROM_DOCUMENT_CAMERA: Int = 101
        const val REQUEST_CODE_FROM_FACE_CAMERA: Int = 102
        const val REQUEST_CODE_FROM_SELFIE_FACE_CAMERA: Int = 103
    }

    override fun onOptionsItemSelected(
        item: MenuItem
    ): Boolean {
        // Always returns true, so every menu item counts as consumed, although only home triggers
        // back navigation.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A result is saved only if its status equals FINISHED, ignoring case. Otherwise the
        // current error, if any, is saved instead, so at most one of the two keys is written.
        val finalState =
            gallazaMainViewModel.storeIdentificationCallbackStatus.authenticationResult?.takeIf {
                it.processingStatus.equals(GallazaProcessingStatus.FINISHED.toString(), true)
            }

        finalState?.let {
            outState.putParcelable(
                "IDENTIFICATION_RESPONSE_DATA_KEY",
                it
            )
        } ?: run {
            gallazaMainViewModel.gallazaErrorLiveData.value?.let {
                outState.putParcelable(
                    "GALLAZA_ERROR_RESPONSE_KEY",
                    it
                )
            }
        }
        gallazaMainViewModel.identificationStatusOnSavedInstanceUseCase.saveState(outState)

        outState.putParcelable(
            "GALLAZA_SETTINGS_KEY",
            GallazaController.getInstance().settings
        )
        outState.putParcelable(
            "GALLAZA_INTERNAL_SETTINGS_KEY",
            gallazaMainViewModel.internalSettings
        )
        super.onSaveInstanceState(outState)
    }
}
