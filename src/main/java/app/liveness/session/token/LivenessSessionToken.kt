package app.liveness.session.token

/**
 * Represents a data class for session token.
 *
 * @param sessionToken The session token.
 */
data class LivenessSessionToken(val sessionToken: String)
