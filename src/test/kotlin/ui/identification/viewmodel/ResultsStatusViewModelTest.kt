/*
 * Feeds ManualIdentificationResult values from a fake presenter's BehaviorSubject into
 * ResultsStatusViewModel and checks each state it publishes. The io scheduler is swapped for
 * trampoline so that work runs on the test thread. The main looper is idled after each value so
 * main-thread delivery lands before viewState is read. RxJavaPlugins is reset after each test so
 * the swap does not leak.
 */
package ui.identification.viewmodel

import android.os.Looper
import app.core.utils.RxJavaUtilsImpl
import app.identification.details.IdentificationUserDetails
import app.identification.results.presenters.IdentificationStatusPresenter
import com.gallaza.gallazaSdk.identificationresults.data.models.VerificationResult
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult
import com.gallaza.gallazaSdk.identificationresults.presentation.state.ManualIdentificationState
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultsStatusViewModelTest {

    private val results = BehaviorSubject.create<ManualIdentificationResult>()
    /**
     * Counts calls to the presenter's stop.
     */
    private var waitingStarted = 0
    private val presenter = object : IdentificationStatusPresenter {
        override fun getStatusSubject() = results
        override fun stop() { waitingStarted++ }
        override fun start() {}
        override fun retry() {}
        override fun setUserDetails(userDetails: IdentificationUserDetails) {}
    }

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    @Test
    fun theWaitingScreenFollowsTheManualReview() {
        // The handler is installed before the view model is built, so any io work it starts at
        // construction also runs on the test thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val viewModel = ResultsStatusViewModel(presenter, RxJavaUtilsImpl())
        // Pushes one result, drains the main looper and returns the current state; `!!` fails if
        // no state was set.
        fun publish(result: ManualIdentificationResult): ManualIdentificationState {
            results.onNext(result)
            shadowOf(Looper.getMainLooper()).idle()
            return viewModel.viewState.value!!
        }

        // Building the view model has already called the presenter's stop once.
        assertEquals(1, waitingStarted)
        assertEquals(ManualIdentificationState.IdleState, viewModel.viewState.value)
        // The time text passes unchanged from the waiting result into the waiting state.
        assertEquals(ManualIdentificationState.WaitingForResultsState("19:59"), publish(ManualIdentificationResult.WaitingForResults("19:59")))
        // VerificationResult(true, false) still gives a success state, but its results have
        // enabled false.
        val denied = publish(ManualIdentificationResult.ManualIdentificationSuccess(VerificationResult(true, false)))
        assertEquals(false, (denied as ManualIdentificationState.ManualSuccessState).identificationResults.enabled)
        // A failure result maps to ManualFailureState whatever its reason text.
        assertTrue(publish(ManualIdentificationResult.ManualIdentificationFailure("expired")) is ManualIdentificationState.ManualFailureState)
    }
}
