/*
 * Builds the auth token request body for AuthTokenProvider from the given SDK settings, reading
 * their token on each call.
 */
package app.network.auth

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest

internal class AuthTokenRequestFactory(private val gallazaSettings: GallazaSettings): AuthTokenProvider {
    override fun getAuthTokenRequest(): AuthTokenRequest {
        return AuthTokenRequest(
            authToken = gallazaSettings.token,
        )
    }
}
