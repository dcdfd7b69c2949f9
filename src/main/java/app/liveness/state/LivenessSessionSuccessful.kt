package app.liveness.state

import com.gallaza.idenfysdk.core.networking.models.requestBodies.LivenessCheck

/**
 * Represents the state where the session is successful.
 */
data class LivenessSessionSuccessful(
    val isSuccessful: Boolean,
    val livenessCheck: LivenessCheck,
    val shouldRetryPresentation: Boolean
) : LivenessSessionState() {

    // The liveness check is left out of the string form.
    override fun toString(): String =
        "LivenessSessionSuccessful(isSuccessful=$isSuccessful, shouldRetryPresentation=$shouldRetryPresentation)"
}
