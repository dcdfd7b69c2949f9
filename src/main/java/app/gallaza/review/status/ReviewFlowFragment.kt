/*
 * Base for the review status screens. It fetches the activity-wide IdentificationViewModel in
 * onViewCreated and lazily builds a fragment-scoped ReviewStatusViewModel from that model's
 * callbacks use case. A back press calls continueFlow, the same action the subclasses bind to
 * their continue buttons, in place of the default back handling.
 */
package app.gallaza.review.status

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import ui.identification.viewmodel.ReviewStatusViewModel
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.idenfysdk.core.viewmodelextensions.BaseViewModelFactory

open class ReviewFlowFragment : BackPressFragment() {

    /**
     * Lazy because gallazaMainViewModel is assigned only in onViewCreated; touching this earlier
     * throws on the uninitialized lateinit.
     */
    val reviewStatusViewModel : ReviewStatusViewModel by lazy {
        ViewModelProviders.of(this,BaseViewModelFactory{
            ReviewStatusViewModel(gallazaMainViewModel.callbacksHandlingUseCase)
        })[ReviewStatusViewModel::class.java]
    }

    /**
     * Scoped to the activity, so every fragment in it gets the same instance.
     */
    private lateinit var gallazaMainViewModel: IdentificationViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gallazaMainViewModel =
            ViewModelProviders.of(requireActivity())[IdentificationViewModel::class.java]
    }


    override val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            reviewStatusViewModel.continueFlow()
        }
    }

    /**
     * Empty hook that onDestroyView calls; subclasses override it to drop view references.
     */
    override fun clearBindings() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }

}
