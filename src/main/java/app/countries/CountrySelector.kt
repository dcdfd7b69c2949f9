/*
 * Sends the chosen issuing country to the API. The request runs on the IO scheduler and its result
 * is handled on the UI scheduler. On success, GallazaUserFlowController is told which country was
 * chosen and the session data marks the country as set. Errors go to
 * IdentifierRedirector.handleError. The caller's CompositeDisposable owns the subscription, so
 * disposing it cancels the request.
 */
package app.countries

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identification.flow.DocumentView
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.CountrySetRequest
import io.reactivex.disposables.CompositeDisposable

class CountrySelector
constructor(
    private val apiService: ApiService,
    private val errorUseCase: IdentifierRedirector,
    private val storeIdentificationSessionData: DocumentView,
    private val rxJavaUtils: RxJavaUtils
) {

    fun setCountry(
        countrySetRequest: CountrySetRequest,
        compositeDisposable: CompositeDisposable
    ) {
        // The set flag is reset before the request, so it is only set again once the request
        // succeeds.
        storeIdentificationSessionData.resetIssuingCountrySet()
        val setCountryObservable = apiService.setCountry(countrySetRequest)
        // Retries go through retryWhenError before the schedulers are applied, so the retried
        // request also runs on the IO scheduler.
        compositeDisposable.add(
            setCountryObservable.retryWhenError(5, 1, false)
                .subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler).subscribe({
                    GallazaUserFlowController.onIssuingCountrySelected(countrySetRequest.country)
                    clearSession()
                }) { throwable: Throwable -> errorUseCase.handleError(throwable) }
        )
    }

    private fun clearSession() {
        storeIdentificationSessionData.onIssuingCountrySet()
    }

}
