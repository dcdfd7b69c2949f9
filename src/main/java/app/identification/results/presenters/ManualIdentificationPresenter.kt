/*
 * Polls the backend for a manual review result and publishes progress on a BehaviorSubject, which
 * replays the latest state to late subscribers. stop() reports WAITING, arms polling and starts a
 * 20-minute countdown whose ticks and expiry also feed the subject. The first manually reviewed
 * response ends polling, cancels the countdown and reports APPROVED or FAILED. start() halts
 * polling and retry() resubscribes.
 */
package app.identification.results.presenters

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identification.callbacks.status.ManualIdentificationStatusListener
import app.identification.details.IdentificationUserDetails
import app.identification.results.status.mappings.ReviewMapper
import app.identifier.error.ErrorParser
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class ManualIdentificationPresenter(
    private val updateIdentificationStatusManualAfterResultsUseCase: ManualIdentificationStatusListener,
    private val mapThrowableToGallazaError: ErrorParser,
    private val apiService: ApiService,
    private val rxJavaUtils: RxJavaUtils
) : IdentificationStatusPresenter {

    private val statusSubject: BehaviorSubject<ManualIdentificationResult> = BehaviorSubject.create()
    /**
     * Stays null until setUserDetails is called. While it is null, every poll completes empty and
     * is tried again after the next 30-second delay.
     */
    private var identificationUserDetails: IdentificationUserDetails? = null
    private var disposables = CompositeDisposable()
    /**
     * Each tick emits WaitingForResults with the remaining mm:ss text, and expiry emits a failure
     * with the reason "expired".
     */
    private val timer = ManualTimeoutTimer(object : ResultsMessageListener {
        override fun showMessage(formatted: String) {
            statusSubject.onNext(ManualIdentificationResult.WaitingForResults(formatted))
        }

        override fun dismissMessage() {
            statusSubject.onNext(ManualIdentificationResult.ManualIdentificationFailure("expired"))
        }
    })

    /**
     * startPolling checks this gate. stop() sets it and a reviewed result clears it, so retry()
     * after a result subscribes nothing unless stop() runs again.
     */
    private var polling: Boolean = false
    /**
     * Each deferred request reads this flag, so switching it off makes later polls complete empty
     * instead of calling the API.
     */
    private var active = true

    override fun start() {
        active = false
        disposables.clear()
    }

    override fun retry() {
        active = true
        disposables.clear()
        disposables = CompositeDisposable()
        startPolling()
    }

    override fun stop() {
        updateIdentificationStatusManualAfterResultsUseCase.onManualStatusChanged(InternalManualIdentificationStatus.WAITING)
        System.currentTimeMillis()
        // Must be set before startPolling, which does nothing while this flag is false.
        polling = true
        startPolling()
        timer.startTimer()
    }

    private fun startPolling() {
        if (polling) {
            // defer rebuilds the request on every resubscription, and each completion waits 30
            // seconds before repeating. takeUntil passes the first reviewed response and then
            // stops, while filter drops unreviewed ones. Requests run on the io scheduler and
            // results arrive on the ui scheduler.
            val pollingObservable =
                Observable.defer { buildStatusRequest() }.repeatWhen(RetryDelayFunction)
                    .takeUntil(
                        ManualReviewedStopPredicate
                    ).filter(ManualReviewedFilter).subscribeOn(rxJavaUtils.ioScheduler)
                    .observeOn(rxJavaUtils.uiScheduler)
            // Errors pass through retryWhenError first, and only what it lets through reaches
            // onError.
            val disposable = pollingObservable.retryWhenError(5, 2, false).subscribe(
                { authenticationResultResponse ->
                    handleAuthenticationResult(
                        authenticationResultResponse
                    )
                }
            ) { throwable -> onError(throwable) }
            disposables.add(disposable)
        }
    }

    private fun onError(throwable: Throwable) {
        // Cancels the countdown so that an expiry failure cannot follow this error failure on the
        // subject.
        timer.cancelTimer()
        statusSubject.onNext(
            ManualIdentificationResult.ManualIdentificationFailure(
                mapThrowableToGallazaError.extractIdentifier(
                    throwable
                )
            )
        )
    }

    private fun handleAuthenticationResult(authenticationResultResponse: AuthenticationResultResponseInternal) {
        polling = false
        timer.cancelTimer()
        val reviewResult = ReviewMapper.toReviewResult(authenticationResultResponse)

        if (reviewResult.verified) {
            onApproved()
        } else {
            onFailed()
        }
        // Emitted for both outcomes: Success means a review arrived, and its verified flag tells
        // approval from rejection.
        statusSubject.onNext(
            ManualIdentificationResult.ManualIdentificationSuccess(
                reviewResult
            )
        )
    }

    override fun setUserDetails(identificationUserDetailsService: IdentificationUserDetails) {
        identificationUserDetails = identificationUserDetailsService
    }

    private fun onApproved() {
        updateIdentificationStatusManualAfterResultsUseCase.onManualStatusChanged(InternalManualIdentificationStatus.APPROVED)
    }

    override fun getStatusSubject(): BehaviorSubject<ManualIdentificationResult> = statusSubject

    private fun buildStatusRequest(): Observable<AuthenticationResultResponseInternal> {
        // Returning empty instead of an error lets repeatWhen schedule the next poll after 30
        // seconds.
        if (!active) {
            return Observable.empty()
        }
        if (identificationUserDetails == null) {
            return Observable.empty()
        }
        val token: String = identificationUserDetails!!.gallazaSettings.token
        val authTokenRequest = AuthTokenRequest(token)
        return apiService.getAuthenticationResult(authTokenRequest).toObservable()
    }

    private fun onFailed() {
        updateIdentificationStatusManualAfterResultsUseCase.onManualStatusChanged(InternalManualIdentificationStatus.FAILED)
    }

    internal object RetryDelayFunction : Function<Observable<Any>, ObservableSource<*>> {
        override fun apply(observable: Observable<Any>): Observable<Any> {
            // Delays each completion signal, and that signal is what triggers the next
            // resubscription.
            return observable.delay(30, TimeUnit.SECONDS)
        }
    }

    internal object ManualReviewedStopPredicate : Predicate<AuthenticationResultResponseInternal> {
        @Throws(Exception::class)
        override fun test(authenticationResultResponse: AuthenticationResultResponseInternal): Boolean {
            return authenticationResultResponse.manualReviewed
        }
    }

    /**
     * Without this filter, every unreviewed response would reach handleAuthenticationResult and be
     * treated as a final result.
     */
    internal object ManualReviewedFilter : Predicate<AuthenticationResultResponseInternal> {
        @Throws(Exception::class)
        override fun test(authenticationResultResponse: AuthenticationResultResponseInternal): Boolean {
            return authenticationResultResponse.manualReviewed
        }
    }
}

typealias ManualIdentificationPresenterImpl = ManualIdentificationPresenter
