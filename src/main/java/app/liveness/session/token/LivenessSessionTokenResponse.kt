package app.liveness.session.token

/**
 * Represents a data class for session token.
 *
 * @param sessionToken The session token.
 */
data class LivenessSessionTokenResponse(val sessionToken: String)

typealias LivenessSessionToken = LivenessSessionTokenResponse
