/*
 * Starts the identification session at most once per settings store. If the stored flag says a
 * session already began, it only notifies the document view. Otherwise it sets the flag, sends the
 * start request with retryWhenError, and on the UI scheduler reports success to the document view
 * or failure to the error redirector.
 */
package app.identification.flow2

import app.core.utils.RxJavaUtils
import app.identification.details.IdentificationUserDetails
import app.identifier.redirect.IdentifierRedirector
import app.identification.flow.DocumentView
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.disposables.CompositeDisposable

/**
 * Triggers the identification session start request once, clears the stored session data afterwards
 */
class SessionStarter
    constructor (private val apiService: app.api.ApiService,
                 private val identificationUserDetailsService: IdentificationUserDetails,
                 private val gallazaErrorUseCase: IdentifierRedirector,
                 private val storeIdentificationSessionData: DocumentView,
                 private val rxJavaUtils: RxJavaUtils
    ) {

    fun startSession(authToken: String, compositeDisposable: CompositeDisposable) {
        if (!identificationUserDetailsService.isSessionNotStarted){
            storeIdentificationSessionData.onSessionStarted()
            return
        }
        // Set before the request, so a later call made while the request is in flight or after it
        // fails takes the early return instead of sending again.
        identificationUserDetailsService.markSessionStarted()
        val startSessionDisposable = apiService.startSession(AuthTokenRequest(authToken))
                .retryWhenError(5, 1, false)
                .subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler)
                .subscribe({ storeIdentificationSessionData.onSessionStarted() }
                        , { gallazaErrorUseCase.handleError(it) })

        // The caller's composite disposable owns the subscription, so disposing it cancels the
        // request.
        compositeDisposable.add(startSessionDisposable)
    }
}
