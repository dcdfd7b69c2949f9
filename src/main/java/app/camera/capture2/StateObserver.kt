/*
 * Drives FaceCameraPreviewFragmentV2 from liveness session states, using StopCameraTask and
 * NavigateAfterDelayTask as its delayed steps. Each task holds this observer and reaches the
 * fragment through outer when it runs, not when it is posted. Only the two retry branches reset
 * sessionResponse; the terminal failure and success branches leave it.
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

/**
 * Same state handling as FaceSessionObserver, but for FaceCameraPreviewFragmentV2. The user-retry
 * branch here leaves the capture button alone.
 */
class StateObserver(val outer: FaceCameraPreviewFragmentV2) :
    Observer<LivenessSessionState> {
    override fun onChanged(state: LivenessSessionState?) {
        // Null states are dropped before logging.
        if (state != null) {
            if (outer.mainViewModel.gallazaSettings.sdkLogging == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL) Log.d(
                GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging,
                "liveness UI state: $state"
            )

            when (state) {
                is LivenessSessionNotSuccessfulNeedsAutoRetry -> {
                    outer.setLivenessMasksVisible(true)
                    // Immediate stop, then StopCameraTask repeats it 400 ms later on a handler
                    // bound to this thread's looper, reading fotoapparat afresh.
                    outer.fotoapparat?.stop()
                    val handler = Handler()
                    val runnable: Runnable = StopCameraTask(this)
                    handler.postDelayed(runnable, 400L)
                    // Posted on the fragment's delayHandler, so its 1000 ms timer runs apart from
                    // the 400 ms stop.
                    outer.delayHandler.postDelayed(NavigateAfterDelayTask(this), 1000L)
                    // The reset happens now, before both delayed tasks.
                    outer.livenessesViewModel.sessionResponse.value = LivenessSessionNotInitialized(false, null, false)
                }
                is LivenessSessionNotSuccessfulWithoutRetries -> {
                    outer.setLivenessMasksVisible(true)
                    // Skipped when there is no activity; GallazaError gets true and 1200 exactly
                    // as in FaceSessionObserver.
                    if (outer.activity != null) outer.mainViewModel.showError(GallazaError(GallazaErrorResponse(ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER, ErrorsHelper.getErrorMessageFromIdentifier(outer.activity!!, ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER)), true, 1200))
                }
                // A successful session's liveness check is uploaded.
                is LivenessSessionSuccessful -> outer.mainViewModel.diProvider.livenessChecker.uploadLiveness(state.livenessCheck)
                is LivenessSessionNotSuccessfulNeedsUserRetry -> {
                    outer.showErrorDialog(state.errorMessageId)
                    outer.setLivenessMasksVisible(false)
                    // The camera restarts through the fragment's own delayed start, then the
                    // session goes back to NotInitialized(false, null, false).
                    outer.startFotoapparatDelayed()
                    outer.livenessesViewModel.sessionResponse.value = LivenessSessionNotInitialized(false, null, false)
                }
                else -> Unit
            }
        }
    }
}
