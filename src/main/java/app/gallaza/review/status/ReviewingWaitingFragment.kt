/*
 * Shows a waiting screen during manual review, updating a timer text and then opening a success or
 * failure results screen when the review state changes. onViewCreated takes the main view model
 * from the activity. Two fragment-scoped view models are built lazily from its use cases, so their
 * first access must come after that assignment. observeViewState is called last in onViewCreated,
 * which keeps that order for resultsViewModel. The back press and the stop button both call
 * waitingViewModel.stopWaiting. States from resultsViewModel drive the timer and navigation
 * through the host activity's navigator.
 */
package app.gallaza.review.status

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.identification.results.state.ResultsFlag
import app.identification.viewmodel.IdentificationViewModel as GallazaMainViewModel
import ui.identification.viewmodel.ResultsStatusViewModel
import ui.identification.viewmodel.ReviewStatusViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.identificationresults.presentation.state.ManualIdentificationState
import com.gallaza.idenfysdk.core.viewmodelextensions.BaseViewModelFactory
import com.gallazaSdk.R

class ReviewingWaitingFragment : BackPressFragment() {
    /**
     * Lazy because the factory reads gallazaMainViewModel, which is only assigned in onViewCreated;
     * touching this earlier throws on the uninitialized lateinit.
     */
    private val waitingViewModel: ReviewStatusViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory {
            ReviewStatusViewModel(
                gallazaMainViewModel.callbacksHandlingUseCase
            )
        }
        ).get(ReviewStatusViewModel::class.java)
    }

    /**
     * This follows the same lazy pattern, and identificationStepsUseCase!! throws
     * NullPointerException on first access if the main view model holds no steps use case.
     */
    private val resultsViewModel: ResultsStatusViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory {
            ResultsStatusViewModel(
                gallazaMainViewModel.identificationStepsUseCase!!,
                gallazaMainViewModel.diProvider.documentInfoFetcher
            )
        }
        ).get(ResultsStatusViewModel::class.java)
    }

    /**
     * Passing true enables the callback when it is constructed, and backCallback returns this same
     * instance on every read.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            stopWaiting()
        }
    }

    private lateinit var timer: TextView
    private lateinit var stopWaitingButton: Button
    private lateinit var scrollView: ScrollView
    private lateinit var gallazaMainViewModel: GallazaMainViewModel


    override fun clearBindings() {}

    override val backCallback: OnBackPressedCallback get() = backPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(

                R.layout.gallaza_fragment_manual_reviewing_status_waiting_with_auto_results_steps_v2,

            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope gives the instance shared with the host activity, and both lazy view
        // models take their use cases from it.
        gallazaMainViewModel = ViewModelProvider(requireActivity()).get(
            GallazaMainViewModel::class.java
        )

        timer = view.findViewById(R.id.gallaza_textview_manual_reviewing_status_waiting_timer_title)
        stopWaitingButton = view.findViewById(R.id.gallaza_button_manual_reviewing_status_waiting_stop_waiting)
        scrollView = view.findViewById(R.id.gallaza_scrollview_manual_reviewing_status_waiting)

        stopWaitingButton.setOnClickListener { stopWaiting() }

        observeViewState()
    }

    override fun onResume() {
        super.onResume()

        // Each resume schedules a smooth scroll 130 pixels down, run 500 ms later by a Handler on
        // the current thread's looper.
        Handler().postDelayed({ scrollView.smoothScrollBy(0, 130) }, 500)
    }

    private fun stopWaiting() {
        waitingViewModel.stopWaiting()
    }

    private fun applyState(flag: ResultsFlag) {
        // These casts require the host to be GallazaMainActivity; any other host throws
        // ClassCastException.
        val supportFragmentManager: FragmentManager = (requireActivity() as GallazaMainActivity).supportFragmentManager

        // With flag.enabled true the navigator opens success results, and with false it opens
        // failure results; both use the activity's support fragment manager.
        if (flag.enabled) {
            (requireActivity() as GallazaMainActivity).mainFragmentNavigator.openSuccessResults(supportFragmentManager)
        } else {
            (requireActivity() as GallazaMainActivity).mainFragmentNavigator.openFailureResults(supportFragmentManager)
        }
    }

    /**
     * This always opens failure results and is used for ManualFailureState without reading
     * anything from that state.
     */
    private fun openResults() {
        val supportFragmentManager: FragmentManager = (requireActivity() as GallazaMainActivity).supportFragmentManager
        (requireActivity() as GallazaMainActivity)
            .mainFragmentNavigator
            .openFailureResults(supportFragmentManager)
    }

    private fun observeViewState() {
        // Observing with viewLifecycleOwner ties the subscription to the view, so updates stop at
        // onDestroyView and a recreated view subscribes again.
        resultsViewModel.viewState.observe(viewLifecycleOwner, { viewModelState ->
            if (viewModelState == ManualIdentificationState.IdleState) return@observe

            if (viewModelState is ManualIdentificationState.WaitingForResultsState) {
                // WaitingForResultsState only refreshes the timer text, and navigation waits for a
                // success or failure state.
                timer.text = viewModelState.time
            } else if (viewModelState is ManualIdentificationState.ManualSuccessState) {
                applyState(viewModelState.identificationResults)
            } else if (viewModelState is ManualIdentificationState.ManualFailureState) {
                openResults()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }

    companion object
}
