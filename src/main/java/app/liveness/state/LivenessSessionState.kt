package app.liveness.state

/**
 * Represents possible session result states.
 */
sealed class LivenessSessionState
