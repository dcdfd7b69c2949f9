/*
 * Polls the authentication result on a background scheduler and publishes progress to a
 * BehaviorSubject exposed by getResultsSubject. reset() arms polling and starts it. finish()
 * re-enables requests, cancels the running poll and, if armed, starts a new one. start() disables
 * requests and cancels the poll. When the status reads FINISHED, polling stops, a redirect URL is
 * fetched and passed to the result handler, and only then is the final response emitted. Errors
 * from either stream go to the IdentifierRedirector.
 */
package app.identification.results.presenters

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identification.details.IdentificationUserDetails
import app.identification.results.callbacks.EmptyLogger
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationOutcome
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class IdentificationFlow(
	private val identificationUserDetailsService: IdentificationUserDetails,
	private val apiService: ApiService,
	private val errorUseCase: IdentifierRedirector,
	private val rxJavaUtils: RxJavaUtils,
	private val libraryLifecycleDisposable: CompositeDisposable,
	private val getRedirectModelUseCase: UrlResponseProvider,
	private val identificationResultsRedirectionModelHandleUseCase: AutoIdentificationResultHandler
) : IdentificationResultsPresenter {
	/**
	 * BehaviorSubject replays the latest outcome, so a late subscriber still gets the last
	 * progress or final response.
	 */
	private val resultSubject = BehaviorSubject.create<IdentificationOutcome>()
	
	/**
	 * Read by checkAuthentication on every poll cycle; while it is false, each cycle completes
	 * empty and no request is made.
	 */
	private var active = true
	private var disposables = CompositeDisposable()
	private var started: Boolean = false
	
	override fun start() {
		active = false
		disposables.clear()
	}
	
	override fun getResultsSubject() = resultSubject
	
	override fun finish() {
		active = true
		disposables.clear()
		disposables = CompositeDisposable()
		startPolling()
	}
	
	override fun reset() {
		started = true
		startPolling()
	}
	
	override fun pause() {
		resultSubject.onNext(IdentificationOutcome.EmptyOutcome)
	}
	
	// Re-queries the authentication result every 3 seconds until processing has finished.
	private fun startPolling() {
		
		// Polling runs only after reset() has set started. A FINISHED response clears it again, so
		// a later finish() does not restart polling.
		if (started) {
			
			// defer re-runs checkAuthentication on each repeat, so the token and the active flag
			// are read fresh every 3 seconds. takeUntil passes the FINISHED response through
			// before completing.
			val poller = Observable.defer { checkAuthentication() }
				.repeatWhen { observable ->
					observable.delay(
						3000L,
						TimeUnit.MILLISECONDS
					)
				}
				.takeUntil { it.processingStatus.equals(GallazaProcessingStatus.FINISHED.status, ignoreCase = true) }
				.subscribeOn(rxJavaUtils.ioScheduler)
				.observeOn(rxJavaUtils.uiScheduler)
				.retryWhenError(5, 2L, false)
				.subscribe(
					{ response ->
						if (response.processingStatus.equals(
								GallazaProcessingStatus.FINISHED.status,
								ignoreCase = true)
						) {
							started = false
							handleRedirect(response)
						} else {
							resultSubject
								.onNext(
									IdentificationOutcome
										.ResponseOutcome(response)
								)
						}
					},
					{ error ->
						errorUseCase.handleError(error)
					}
				)
			disposables.add(poller)
		}
	}
	
	private fun handleRedirect(response: AuthenticationResultResponseInternal) {
		val disposable = getRedirectModelUseCase.fetchUrl()
			.subscribeOn(rxJavaUtils.ioScheduler)
			.observeOn(rxJavaUtils.uiScheduler)
			.subscribe(
				{ result ->
					EmptyLogger.log(result.redirectUrl)
					identificationResultsRedirectionModelHandleUseCase.handleUrlResponse(result)
					resultSubject
						.onNext(
							IdentificationOutcome
								.ResponseOutcome(response)
						)
				},
				{ error ->
					errorUseCase.handleError(error)
				})
		// Added to the library-wide disposable rather than to disposables, so start() and finish()
		// do not cancel a redirect fetch that is in flight.
		libraryLifecycleDisposable.add(disposable)
	}
	
	private fun checkAuthentication(): Observable<AuthenticationResultResponseInternal> =
		if (active) {
			val userSession = identificationUserDetailsService.gallazaSettings
			val token = userSession.token
			apiService.getAuthenticationResult(AuthTokenRequest(token)).toObservable()
		} else {
			Observable.empty()
		}
	
}

typealias IdentificationFlowImpl = IdentificationFlow
