package app.liveness.session.mapper

import app.liveness.model.SessionTokenResponse
import app.liveness.session.token.LivenessSessionToken

/**
 * Maps session token data to liveness session token.
 */
object LivenessSessionTokenMapper {

    /**
     * @param livenessSessionTokenResponseDTO session token response
     * @return session token, empty when the response has none
     */
    fun toSessionToken(livenessSessionTokenResponseDTO: SessionTokenResponse): LivenessSessionToken {
        // A null token becomes an empty string, so callers must test for emptiness rather than
        // null to detect a missing token.
        return if (livenessSessionTokenResponseDTO.sessionToken != null) {
            LivenessSessionToken(livenessSessionTokenResponseDTO.sessionToken!!)
        } else {
            LivenessSessionToken("")
        }
    }
}
