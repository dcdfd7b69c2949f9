/*
 * Fetches a liveness session token for an auth token. The raw SessionTokenResponse is converted
 * through LivenessSessionTokenMapper, and retryWhenError wraps the chain.
 */
package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases

import app.liveness.api.LivenessApi
import app.liveness.model.SessionTokenResponse
import app.liveness.session.mapper.LivenessSessionTokenMapper
import app.liveness.session.token.LivenessSessionToken
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.Single
import io.reactivex.functions.Function

class GetLivenessSessionTokenResponseUseCase(private val apiService: LivenessApi) {

    /**
     * A stateless singleton that adapts LivenessSessionTokenMapper to RxJava's Function, so map
     * needs no new lambda per call.
     */
    private object SessionTokenResponseMapper : Function<SessionTokenResponse, LivenessSessionToken> {

        override fun apply(it: SessionTokenResponse): LivenessSessionToken {
            return LivenessSessionTokenMapper.toSessionToken(it)
        }
    }

    fun fetchSessionToken(authToken: String): Single<LivenessSessionToken> {
        // Map comes before retryWhenError, so an exception thrown by the mapper reaches the retry
        // operator on the same path as a request error.
        return apiService.requestSessionToken(AuthTokenRequest(authToken))
            .map(SessionTokenResponseMapper)
            .retryWhenError(5, 5L, false)
    }
}
