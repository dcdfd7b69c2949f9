/*
 * Starts backend processing for an auth token by wrapping it in an AuthTokenRequest and returning
 * the API's Single unchanged.
 */
package app.identification.results.presenters

import app.api.ApiService
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.Single
import okhttp3.ResponseBody

class ProcessingTokenService(private val apiService: ApiService) {

    fun startProcessing(authToken: String): Single<ResponseBody> {
        return apiService.startProcess(AuthTokenRequest(authToken))
    }
}
