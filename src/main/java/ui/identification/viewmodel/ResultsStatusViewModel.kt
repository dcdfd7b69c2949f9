/*
 * Turns a stream of manual identification results into one observable screen state. On
 * construction it calls stop() on the presenter and then subscribes to its status subject, working
 * on the IO scheduler and delivering on the UI scheduler. Each emission goes to dispatchResult,
 * which maps it to a success, failure or waiting state and writes that into a LiveData that starts
 * as IdleState. The subscription is kept in a CompositeDisposable that onCleared clears.
 */
package ui.identification.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.utils.RxJavaUtils
import app.identification.results.presenters.IdentificationStatusPresenter
import app.identification.results.state.ResultsFlag
import com.gallaza.gallazaSdk.identificationresults.data.models.VerificationResult
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult.ManualIdentificationFailure
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult.ManualIdentificationSuccess
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult.WaitingForResults
import com.gallaza.gallazaSdk.identificationresults.presentation.state.ManualIdentificationState
import io.reactivex.disposables.CompositeDisposable

class ResultsStatusViewModel(

        private val checkingManualIdentificationResultsUseCase: IdentificationStatusPresenter,

        private val rxJavaUtils: RxJavaUtils

) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Seeded with IdleState so an observer gets a value before the first emission arrives.
     */
    private val state = MutableLiveData<ManualIdentificationState>().apply { value = ManualIdentificationState.IdleState }

    init {
        loadResults()
    }

    private fun loadResults() {
        checkingManualIdentificationResultsUseCase.stop()
        disposables.add(
                checkingManualIdentificationResultsUseCase.getStatusSubject()
                        .subscribeOn(rxJavaUtils.getIoScheduler())
                        .observeOn(rxJavaUtils.getUiScheduler())
                        .subscribe(::dispatchResult)
        )
    }

    /**
     * As an expression body this when must be exhaustive, so these three branches cover every
     * ManualIdentificationResult the subject can emit.
     */
    private fun dispatchResult(result: ManualIdentificationResult) = when (result) {
        is ManualIdentificationSuccess -> handleVerificationResult(result.manualIdentificationResults)
        is ManualIdentificationFailure -> showError(result.string)
        is WaitingForResults -> showWaitingForResults(result.time)
    }

    private fun showError(message: String) {
        // The value is set directly, which LiveData allows only on the main thread, so this relies
        // on observeOn with the UI scheduler in loadResults.
        state.value = ManualIdentificationState.ManualFailureState(message)
    }

    private fun handleVerificationResult(result: VerificationResult) {
        // Only the verified flag of the VerificationResult is carried into the success state.
        state.value = ManualIdentificationState.ManualSuccessState(
                identificationResults = ResultsFlag(result.verified),
        )
    }

    private fun showWaitingForResults(time: String) {
        state.value = ManualIdentificationState.WaitingForResultsState(time)
    }

    val viewState: LiveData<ManualIdentificationState> get() = state

    override fun onCleared() {
        // clear() ends the subscription but leaves the container able to accept new disposables.
        disposables.clear()
        super.onCleared()
    }

}
