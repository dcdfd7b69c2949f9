/*
 * Turns the face-scan SDK's session result into liveness states, which the rest of the flow
 * observes through three PublishSubjects. A completed session tells the SDK it succeeded and
 * signals success. When face metrics are present, it also emits a LivenessCheck carrying the
 * token, session id, facemap and audit-trail images, all encoded as Base64. A failed session
 * cancels the SDK callback and then closes the flow, requests an automatic retry or asks the user
 * to retry. Because these are PublishSubjects, subscribers see only events sent after they
 * subscribe.
 */
package app.liveness.sdk.init

import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import androidx.annotation.MainThread
import app.identification.details.IdentificationUserDetails
import app.liveness.state.LivenessSessionNotSuccessfulNeedsAutoRetry
import app.liveness.state.LivenessSessionNotSuccessfulNeedsUserRetry
import app.liveness.state.LivenessSessionState
import app.liveness.state.LivenessSessionSuccessful
import app.zoom.mapping.ZoomCustomizationFactory
import com.facetec.zoom.sdk.ZoomFaceMapResultCallback
import com.facetec.zoom.sdk.ZoomSessionResult
import com.facetec.zoom.sdk.ZoomSessionStatus
import com.gallaza.idenfysdk.core.networking.models.requestBodies.LivenessCheck
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayOutputStream

class ZoomLivenessProcessor(private val userDetailsService: IdentificationUserDetails) :
    FaceMapProcessor {

    /**
     * Carries the success, auto-retry and user-retry states; only the success state holds a
     * LivenessCheck.
     */
    private val resultSubject: PublishSubject<LivenessSessionState> = PublishSubject.create()

    private val successSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Receives true when the flow should close, either because the grace period was exceeded or
     * because the auto-retries are used up.
     */
    private val closeSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Counts failures with the auto-retry statuses; this class never resets it, so the limit
     * applies for the instance's lifetime.
     */
    private var attemptCount = 0
    private val maxAttempts = 3

    // for debugging
    private val debugLogging = false
    private val logTag = "gallazaSDKLiveness"

    override fun getResultSubject(): PublishSubject<LivenessSessionState> = resultSubject

    override fun getSuccessSubject(): PublishSubject<Boolean> = successSubject

    override fun getCloseSubject(): PublishSubject<Boolean> = closeSubject

    @MainThread
    override fun processZoomSessionResultWhileZoomWaits(
        result: ZoomSessionResult?,
        callback: ZoomFaceMapResultCallback?
    ) {
        // The token is read on every call, so each result carries the current settings token.
        val token: String = userDetailsService.gallazaSettings.token

        handleSessionResult(token, result, callback)
    }

    private fun handleSessionResult(
        token: String,
        result: ZoomSessionResult?,
        callback: ZoomFaceMapResultCallback?
    ) {
        // A null result cancels the callback and emits nothing on any subject.
        if (result == null) {
            callback?.cancel()
            return
        }

        // debugLogging is a constant false, so these logs stay off unless the flag is changed.
        if (debugLogging) {
            Log.d(logTag, "livenessResultStatus: ${result.status.name}")
            Log.d(logTag, "livenessResultMessage: ${result.status}")
        }

        // Every non-success status cancels the SDK callback before any state is emitted.
        if (result.status != ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            callback?.cancel()
            if (result.status == ZoomSessionStatus.GRACE_PERIOD_EXCEEDED) {
                // An exceeded grace period closes the flow directly and leaves the retry counter
                // untouched.
                closeSubject.onNext(true)
            } else {
                handleFailedStatus(result.status)
            }
        } else {
            // succeed and successSubject fire even when faceMetrics is null; the LivenessCheck is
            // emitted only when metrics exist.
            callback?.succeed()
            successSubject.onNext(true)
            result.faceMetrics?.let { faceMetrics ->
                resultSubject.onNext(
                    LivenessSessionSuccessful(
                        isSuccessful = true,
                        livenessCheck = LivenessCheck(
                            token = token,
                            mobileToken = result.sessionId,
                            livenessSessionDataBase64 = Base64.encodeToString(
                                faceMetrics.zoomFacemap,
                                Base64.NO_WRAP
                            ),
                            livenessAuditTrailsBase64 = faceMetrics.auditTrail.map {
                                encodeBitmap(
                                    it
                                )
                            }
                        ),
                        shouldRetryPresentation = false
                    )
                )
            }
        }
    }

    /**
     * Compresses to JPEG at quality 90 and encodes with Base64 DEFAULT flags, which insert line
     * breaks, unlike the NO_WRAP facemap.
     */
    private fun encodeBitmap(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        val returnBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT)
        // Recycled after encoding to free pixel memory, so the audit-trail bitmap cannot be used
        // afterwards.
        bitmap.recycle()
        return returnBase64
    }

    private fun handleFailedStatus(status: ZoomSessionStatus) {
        when (status) {
            ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR,
            ZoomSessionStatus.CAMERA_PERMISSION_DENIED,
            ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE -> {
                // Checked before incrementing: counts 0, 1 and 2 send an auto-retry, so the fourth
                // such failure, at count 3, closes the flow.
                if (attemptCount < maxAttempts) {

                    if (debugLogging) {
                        Log.d(
                            logTag, "liveness UI state sent: " +
                                    "LivenessSessionNotSuccessfulNeedsAutoRetry"
                        )
                    }
                    resultSubject.onNext(
                        LivenessSessionNotSuccessfulNeedsAutoRetry(
                            isSuccessful = false,
                            livenessCheck = null,
                            shouldRetryPresentation = true
                        )
                    )
                } else {
                    // The auto-retries are used up; the counter still increments below.
                    closeSubject.onNext(true)
                }
                attemptCount++
            }
            else -> {
                if (debugLogging) {
                    Log.d(logTag, "liveness UI state sent: LivenessSessionNotSuccessfulNeedsUserRetry")
                }
                // Other statuses have no attempt limit and send a message id chosen from the
                // status.
                val zoomMessage = ZoomCustomizationFactory.mapSessionStatusToMessage(status)
                resultSubject.onNext(
                    LivenessSessionNotSuccessfulNeedsUserRetry(
                        isSuccessful = false,
                        livenessCheck = null,
                        shouldRetryPresentation = true,
                        errorMessageId = zoomMessage
                    )
                )
            }
        }
    }
}
