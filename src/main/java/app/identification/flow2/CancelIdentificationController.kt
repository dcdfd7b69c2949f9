/*
 * Cancels the current identification on the backend, then fetches the redirect URL and hands the
 * response to the result handler. The URL fetch is chained with flatMap, so it runs only after the
 * cancel call succeeds, and both calls run on the IO scheduler. Results are observed on the UI
 * scheduler, a failure in either call goes to the redirector's error handler, and the subscription
 * is added to the shared composite disposable so its owner can dispose it.
 */
package app.identification.flow2

import app.core.utils.RxJavaUtils
import app.identification.callbacks.delivery.ResultsUploadListener
import app.identification.details.IdentificationUserDetails
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.UrlResponseProvider
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.disposables.CompositeDisposable

class CancelIdentificationController
    constructor (private val apiService: app.api.ApiService,
                 private var identificationUserDetailsService: IdentificationUserDetails,
                 private val getRedirectModelUseCase: UrlResponseProvider,
                 private val compositeDisposable: CompositeDisposable,
                 private val rxJavaUtils: RxJavaUtils,
                 private val errorUseCase: IdentifierRedirector,
                 private val identificationResultsRedirectionModelHandleUseCase: AutoIdentificationResultHandler,
                 private val callbacksHandlingUseCase: ResultsUploadListener
    ) : ActionCallback {

    override fun run() {
        // The token comes from the SDK settings held by the user details.
        val token = identificationUserDetailsService.gallazaSettings.getToken()
        val disposable = apiService.cancelIdentification(AuthTokenRequest(token))
                .flatMap { getRedirectModelUseCase.fetchUrl().subscribeOn(rxJavaUtils.ioScheduler) }
                .subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler)
                .subscribe({
                    identificationResultsRedirectionModelHandleUseCase.handleUrlResponse(it)
                    // Listeners are cleared only after the URL response is handled and only on
                    // success; on error they stay registered.
                    callbacksHandlingUseCase.clearListeners()
                }, {
                    errorUseCase.handleError(it)
                })
        compositeDisposable.add(disposable)
    }
}
