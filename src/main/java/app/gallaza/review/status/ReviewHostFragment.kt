/*
 * Base for result screens that builds a fragment-scoped ResultsViewModel from dependencies held by
 * the shared IdentificationViewModel, plus a new NavigationResolver. Unlike ReviewFlowFragment, it
 * does not fetch gallazaMainViewModel itself, so that field has to be assigned before
 * reviewViewModel or the back callback is first used. Back presses get through only when the
 * results view model permits them.
 */
package app.gallaza.review.status

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import app.identification.results.navigation.mappings.NavigationResolver
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressFragment
import ui.identification.viewmodel.ResultsViewModel
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.idenfysdk.core.viewmodelextensions.BaseViewModelFactory

open class ReviewHostFragment : BackPressFragment() {

    lateinit var gallazaMainViewModel: IdentificationViewModel

    /**
     * Lazy, so gallazaMainViewModel must be assigned before the first read; the factory runs once
     * per fragment and the provider returns the same instance afterwards.
     */
    val reviewViewModel: ResultsViewModel by lazy {
        ViewModelProviders.of(this, BaseViewModelFactory {
            ResultsViewModel(
                gallazaMainViewModel.userDetails,
                gallazaMainViewModel.identificationStepsStateUIUseCase,
                gallazaMainViewModel.documentStepsNavigationUseCase,
                NavigationResolver(),
                gallazaMainViewModel.documentAnalysisLiveData,
                gallazaMainViewModel.storeIdentificationCallbackStatus,
                gallazaMainViewModel.diProvider.documentInfoFetcher
            )
        })[ResultsViewModel::class.java]
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            // The callback stays enabled, so when navigation is not allowed the press is consumed
            // and nothing happens. Otherwise the host handles it, and the cast requires that host
            // to be a GallazaMainActivity.
            if (reviewViewModel.isBackNavigationAllowed()) {
                (activity as GallazaMainActivity).handleBackAction()
            }
        }
    }

    override fun clearBindings() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }

}
