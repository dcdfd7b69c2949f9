package app.liveness.state

import com.gallaza.idenfysdk.core.networking.models.requestBodies.LivenessCheck

/**
 * Represents the state of a session that is not successful.
 */
data class LivenessSessionNotSuccessfulNeedsAutoRetry(
    val isSuccessful: Boolean,
    val livenessCheck: LivenessCheck?,
    val shouldRetryPresentation: Boolean
) : LivenessSessionState()
