/*
 * Supplies the redirect URL by asking the API with the auth token request from AuthTokenProvider.
 * The returned Single is passed back as is, with no scheduler applied here.
 */
package app.identification.results.presenters

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.network.auth.AuthTokenProvider
import com.gallaza.idenfysdk.core.networking.models.responseBodies.URLResponse
import io.reactivex.Single

class RedirectUrlRepository(
    private val apiService: ApiService,
    rxJavaUtils: RxJavaUtils,
    private val getNetworkingRequestBodies: AuthTokenProvider
) : UrlResponseProvider {

    override fun fetchUrl(): Single<URLResponse> {
        return apiService.getRedirectUrl(getNetworkingRequestBodies.getAuthTokenRequest())
    }
}
