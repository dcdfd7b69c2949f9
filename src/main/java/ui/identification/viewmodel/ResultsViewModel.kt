/*
 * Holds the state of the identification results screen and answers its questions about retakes,
 * errors and back navigation. At construction it subscribes to the results holder's outcome
 * stream, if a holder was supplied, and mirrors the photo-upload state LiveData into
 * stateLiveData. Each outcome first passes through handleIdentificationData, which stores a
 * FINISHED response and sets finished, and then through handleAuthenticationResult, which
 * publishes it as a success Resource. The retake and error checks read sdkSession. An
 * immediate-redirect session turns retakes off, and the manual-results initialization method gates
 * the answers based on the review.
 */
package ui.identification.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gallaza.idenfysdk.core.networking.Resource
import app.core.utils.RxJavaUtils
import app.identification.results.callbacks.AuthenticationResultStore
import app.identification.results.navigation.mappings.NavigationResolver
import app.identification.results.presenters.PhotoUploadStateHolder
import app.identification.results.state.IdentificationResultsUIViewModel
import app.identification.results.steps.IdentificationResultsStep
import app.identification.results.support.StepItemsBuilder
import app.identification.flow.DocumentView as DocumentSelectionManager
import app.identification.flow2.IdentificationResultsHolder
import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationOutcome
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsState
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import io.reactivex.disposables.CompositeDisposable

class ResultsViewModel(

    private val sdkSession: IdentificationUserDetails?,

    private val getIdentificationSessionUIUseCase: PhotoUploadStateHolder,

    private val identificationConfig: DocumentSelectionManager?,

    private val identificationResultsService: NavigationResolver,

    private val identificationDataSource: IdentificationResultsHolder?,

    private val storeIdentificationCallbackStatusRegular: AuthenticationResultStore,

    private val rxJavaUtils: RxJavaUtils,

    ) : ViewModel() {

    /**
     * Forwards the photo-upload state registered in observeSdkState.
     */
    private val stateLiveData = MediatorLiveData<IdentificationResultsState<IdentificationResultsUIViewModel>>()
    private val stepItemsBuilder = StepItemsBuilder()

    /**
     * Set to Resource.empty(null) when the subscription starts, then to success for each response
     * outcome. An EmptyOutcome leaves it unchanged.
     */
    private var authenticationResult = MutableLiveData<Resource<AuthenticationResultResponseInternal>>()

    private val disposables = CompositeDisposable()

    /**
     * Becomes true once a FINISHED response arrives, and the shown code never sets it back to
     * false.
     */
    private var finished = false

    init {
        observeIdentificationData()
        observeSdkState()
    }

    fun getResultsStateLiveData() = stateLiveData

    fun getAuthenticationResultLiveData() = authenticationResult

    fun isBackNavigationAllowed() = finished

    val userDetails: IdentificationUserDetails? get() = sdkSession

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    val resultsStep: IdentificationResultsStep get() {
        // A null identificationConfig passes a null document type to buildSteps.
        val dtc = identificationConfig?.getDocumentType()
        return stepItemsBuilder.buildSteps(dtc)
    }

    /**
     * A null session counts as inactive.
     */
    fun isSdkSessionActive(): Boolean = sdkSession?.isImmediateRedirect() ?: false

    fun isRetakeAvailable() = isSdkSessionActive()

    /**
     * True only in a non-redirect, manual-results session whose review succeeded.
     */
    fun hasPendingRetake(): Boolean = when {
        isSdkSessionActive() -> false
        !isManualResultsMode() -> false
        else -> sdkSession?.isReviewSuccessful() ?: false
    }

    fun isDocumentRetakeAllowed(internal: AuthenticationResultResponseInternal? = null): Boolean = when {
        isSdkSessionActive() -> false
        !isManualResultsMode() -> false
        // If the response still has attempts left, the answer is false. A null argument or an
        // attemptsLeft of "0" falls through to the review-failed check. For example, "2" gives
        // false, and "0" gives whatever isReviewFailed returns.
        internal?.let(::hasAttemptsLeft) ?: false -> false
        else -> sdkSession?.isReviewFailed() ?: false
    }

    fun handleErrorResponse(gallazaErrorResponse: GallazaErrorResponse): Boolean = when {
        // Only immediate-redirect sessions ask the resolver whether the error is terminal.
        isSdkSessionActive() -> identificationResultsService.isTerminalError(gallazaErrorResponse)
        else -> false
    }

    /**
     * Only the exact string "0" means no attempts remain. Any other value, such as "3", counts as
     * attempts left.
     */
    fun hasAttemptsLeft(authenticationResultResponse: AuthenticationResultResponseInternal): Boolean =
        !authenticationResultResponse.attemptsLeft.equals("0", ignoreCase = true)

    fun isRetakeAllowed(response: AuthenticationResultResponseInternal) = hasAttemptsLeft(response)

    /**
     * A null session or null settings makes the comparison false.
     */
    private fun isManualResultsMode() = sdkSession?.gallazaSettings?.gallazaInitializationMethod == GallazaInitializationMethod.WITH_MANUAL_RESULTS

    private fun observeIdentificationData() {
        // Without a data source nothing is subscribed, so authenticationResult never receives a
        // value.
        val ds = identificationDataSource ?: return
        // For each item, doOnNext runs before the subscribe consumer, so the store and finished
        // are updated before observers see the success Resource.
        disposables.add(
                ds.getResultsSubject()
                    .subscribeOn(rxJavaUtils.getIoScheduler())
                    .observeOn(rxJavaUtils.getUiScheduler())
                    .doOnSubscribe { authenticationResult.value = Resource.empty(null) }
                    .doOnNext(::handleIdentificationData)
                    .subscribe(::handleAuthenticationResult)
        )
    }

    private fun handleIdentificationData(outcome: IdentificationOutcome) = when (outcome) {
        is IdentificationOutcome.ResponseOutcome -> if (outcome.data.processingStatus.equals(GallazaProcessingStatus.FINISHED.status, true)) {
            storeIdentificationCallbackStatusRegular.setAuthenticationResult(outcome.data)
            finished = true
        } else {/* Do nothing */
        }
        IdentificationOutcome.EmptyOutcome -> {/* Do nothing */
        }
    }

    private fun handleAuthenticationResult(outcome: IdentificationOutcome) = when (outcome) {
        is IdentificationOutcome.ResponseOutcome -> { authenticationResult.value = Resource.success(outcome.data) }
        IdentificationOutcome.EmptyOutcome -> {/* Do nothing */
        }
    }

    private fun observeSdkState() = stateLiveData.run {
        // Removing the source first means a repeat call re-registers it, instead of hitting
        // addSource's rejection of a source already added with a different observer.
        removeSource(getIdentificationSessionUIUseCase.getUploadedPhotosState())
        // postValue queues each forwarded value to the main thread.
        addSource(getIdentificationSessionUIUseCase.getUploadedPhotosState(), ::postValue)
    }

}
