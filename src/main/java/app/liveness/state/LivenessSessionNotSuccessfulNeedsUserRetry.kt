package app.liveness.state

import com.gallaza.idenfysdk.core.networking.models.requestBodies.LivenessCheck

/**
 * Represents the state where a session is not successful and requires user to retry.
 */
data class LivenessSessionNotSuccessfulNeedsUserRetry(
    val isSuccessful: Boolean,
    val livenessCheck: LivenessCheck?,
    val shouldRetryPresentation: Boolean,
    val errorMessageId: Int
) : LivenessSessionState()
