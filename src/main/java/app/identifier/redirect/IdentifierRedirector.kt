/*
 * Turns a failed identification call into an error identifier that is published to the shared
 * IdentifierStore, and can fetch a redirect URL first. handleError branches on the configured
 * initialization method. In manual-results mode it fetches a redirect URL on the IO scheduler,
 * hands it to the result handler on the UI scheduler and then processes the error. In regular mode
 * it processes the error at once. Processing publishes the identifier decoded from a 300–499 body,
 * a server-error identifier for 500 and above, or MALFORMED_JSON_IDENTIFIER for non-HTTP errors
 * and unreadable bodies.
 */
package app.identifier.redirect

import app.core.utils.RxJavaUtils
import app.identification.flow2.IdentificationFailureHandler
import app.identification.results.callbacks.EmptyLogger
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.UrlResponseProvider
import app.identifier.store.IdentifierStore
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper
import com.gallaza.idenfysdk.core.networking.models.responseBodies.URLResponse
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import retrofit2.HttpException

class IdentifierRedirector(
        private val gallazaSettings: GallazaSettings,
        private val libraryLifecycleDisposable: CompositeDisposable,
        private val storeGallazaError: IdentifierStore,
        private val getRedirectModelUseCase: UrlResponseProvider,
        private val rxJavaUtils: RxJavaUtils,
        private val identificationResultsRedirectionModelHandleUseCase: AutoIdentificationResultHandler,
        private val updateIdentificationStatusOnErrorEventUseCase: IdentificationFailureHandler) {

    fun handleError(error: Throwable) {
        when (gallazaSettings.gallazaInitializationMethod) {
            GallazaInitializationMethod.WITH_MANUAL_RESULTS -> fetchRedirect(error)
            GallazaInitializationMethod.REGULAR -> handleHttpError(error)
        }
    }

    private fun fetchRedirect(error: Throwable) {
        // The subscription joins libraryLifecycleDisposable, so disposing that container cancels a
        // redirect fetch still in flight.
        libraryLifecycleDisposable.add(
                getRedirectModelUseCase.fetchUrl()
                        .subscribeOn(rxJavaUtils.ioScheduler)
                        .observeOn(rxJavaUtils.uiScheduler)
                        .subscribe(
                                { response: URLResponse ->
                                    EmptyLogger.log(response.redirectUrl)
                                    identificationResultsRedirectionModelHandleUseCase.handleUrlResponse(response)
                                    // After the redirect is handled, the original error is still
                                    // mapped to an identifier.
                                    handleHttpError(error)
                                },
                                {
                                    // If the URL fetch fails, the status is failed unless it is
                                    // already approved, and the fetch error, not the original
                                    // error, is the one mapped to an identifier.
                                    updateIdentificationStatusOnErrorEventUseCase.failIfNotApproved()
                                    handleHttpError(it)
                                }
                        )
        )
    }

    private fun handleHttpError(error: Throwable) {
        if (error is HttpException) {
            try {
                handleErrorResponse(error.code(), error.response()?.errorBody())
            } catch (e: Exception) {
                storeIdentifier(ErrorsHelper.MALFORMED_JSON_IDENTIFIER)
            }
        } else {
            storeIdentifier(ErrorsHelper.MALFORMED_JSON_IDENTIFIER)
        }
    }

    private fun handleErrorResponse(code: Int, body: ResponseBody?) {
        if (300 <= code && 499 >= code) {
            val stringJsonParser = JsonParser()
            try {
                // Any failure while reading or decoding the body falls to the catch below and
                // publishes MALFORMED_JSON_IDENTIFIER.
                val errorResponseJson = body?.string()
                val element = stringJsonParser.parse(errorResponseJson)
                val gson = GsonBuilder().setLenient().create()
                val errorResponse = gson.fromJson(element, GallazaErrorResponse::class.java)
                val identifier: String = errorResponse.identifier
                storeIdentifier(identifier)
            } catch (e: Exception) {
                storeIdentifier(ErrorsHelper.MALFORMED_JSON_IDENTIFIER)
            }
        } else if (code >= 500) {
            // Codes 500 and up map to the server-error identifier; codes below 300 match neither
            // branch and publish nothing.
            storeIdentifier(ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER)
        }
    }


    private fun storeIdentifier(identifier: String) {
        // publish feeds the store's BehaviorSubject, so current subscribers get the new identifier
        // and later subscribers get it replayed.
        storeGallazaError.publish(identifier)
    }
}
