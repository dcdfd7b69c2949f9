/*
 * Reacts to each liveness session state pushed to the FaceCameraPreviewFragment it holds as outer,
 * driving that fragment's camera, masks, dialogs and view models. onChanged ignores null, logs
 * only under FULL SDK logging, then branches on the state type. The auto-retry branch schedules
 * StopCameraRunnable and ShowPermissionRunnable, which reach the fragment back through this
 * observer's outer when they run. Both retry branches write LivenessSessionNotInitialized(false,
 * null, false) to sessionResponse; the terminal failure and success branches leave it.
 */
package app.camera.capture2

import android.os.Handler
import android.util.Log
import androidx.lifecycle.Observer
import app.liveness.state.LivenessSessionNotInitialized
import app.liveness.state.LivenessSessionNotSuccessfulNeedsAutoRetry
import app.liveness.state.LivenessSessionNotSuccessfulNeedsUserRetry
import app.liveness.state.LivenessSessionNotSuccessfulWithoutRetries
import app.liveness.state.LivenessSessionState
import app.liveness.state.LivenessSessionSuccessful
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper

class FaceSessionObserver(val outer: FaceCameraPreviewFragment) : Observer<LivenessSessionState> {
    override fun onChanged(state: LivenessSessionState?) {
        // A null state does nothing at all, not even logging.
        if (state != null) {
            if (outer.mainViewModel.gallazaSettings.sdkLogging == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL) Log.d(
                GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging,
                "liveness UI state: $state"
            )

            when (state) {
                is LivenessSessionNotSuccessfulNeedsAutoRetry -> {
                    outer.setLivenessMasksVisible(true)
                    // Stopped now and again 400 ms later: StopCameraRunnable reads
                    // outer.fotoapparat when it runs, so the second stop hits whatever instance
                    // the field holds then, or nothing if it is null.
                    outer.fotoapparat?.stop()

                    // Handler() binds to the calling thread's looper, separate from delayHandler
                    // below.
                    Handler().postDelayed(
                        StopCameraRunnable(this),
                        400L
                    )

                    // Timeline: masks and first stop at 0 ms, second stop at 400 ms,
                    // initializeZoomWithLicense at 1000 ms.
                    outer.delayHandler.postDelayed(
                        ShowPermissionRunnable(this),
                        1000L
                    )
                    // Written right away, before either delayed task fires.
                    outer.livenessesViewModel.sessionResponse.value =
                        LivenessSessionNotInitialized(false, null, false)
                }
                is LivenessSessionNotSuccessfulWithoutRetries -> {
                    outer.setLivenessMasksVisible(true)

                    // With no attached activity the error is skipped, though the masks above are
                    // already shown.
                    if (outer.activity != null) outer.mainViewModel.showError(
                        GallazaError(
                            GallazaErrorResponse(
                                ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER,
                                ErrorsHelper.getErrorMessageFromIdentifier(
                                    outer.activity!!,
                                    ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER
                                )
                            ),
                            true,
                            1200
                        )
                    )
                }
                // A successful session's liveness check is uploaded.
                is LivenessSessionSuccessful -> outer.mainViewModel.diProvider.livenessChecker.uploadLiveness(state.livenessCheck)
                is LivenessSessionNotSuccessfulNeedsUserRetry -> {
                    outer.showErrorDialog(state.errorMessageId)
                    outer.captureButton?.isEnabled = true

                    // Masks are hidden and the camera restarted through the fragment's delayed
                    // start before the session is reset.
                    outer.setLivenessMasksVisible(false)
                    outer.startFotoapparatDelayed()
                    outer.livenessesViewModel.sessionResponse.value =
                        LivenessSessionNotInitialized(false, null, false)
                }
                else -> {
                }
            }
        }
    }
}
