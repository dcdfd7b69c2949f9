package app.liveness.state

import com.gallaza.idenfysdk.core.networking.models.requestBodies.LivenessCheck

/**
 * Represents the state where the session is not successful without any retries.
 */
data class LivenessSessionNotSuccessfulWithoutRetries(
    val isSuccessful: Boolean,
    val livenessCheck: LivenessCheck?,
    val shouldRetryPresentation: Boolean
) : LivenessSessionState()
