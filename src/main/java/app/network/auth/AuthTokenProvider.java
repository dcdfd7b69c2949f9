/*
 * Supplies an AuthTokenRequest, the body type LivenessApi.requestSessionToken posts.
 */
package app.network.auth;

import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest;

import org.jetbrains.annotations.NotNull;

public interface AuthTokenProvider {
    @NotNull
    AuthTokenRequest getAuthTokenRequest();
}
