/*
 * Shows a fixed success message for identification results and logs when the screen resumes and
 * when it is destroyed. onCreate takes the activity-scoped main view model and its logging
 * handler. onViewCreated binds two text views to string resources. onResume and onDestroy then
 * send a tag, a message and the settings token through that handler. Those two hooks read the
 * lateinit view model, so they depend on onCreate having run first.
 */
package app.gallaza.review.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.callback.ResultCallback
import app.identification.viewmodel.IdentificationViewModel as GallazaMainViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallazaSdk.R

class IdentificationSuccessFragment : BackPressFragment() {

    private lateinit var tvInformationTitleV2: TextView
    private lateinit var tvInformationDescriptionV2: TextView
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private var logger: ResultCallback? = null


    override fun clearBindings() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity gives this fragment the same view model instance the host
        // activity hands to its other fragments; activity!! throws if the fragment is not
        // attached.
        gallazaMainViewModel = ViewModelProviders.of(activity!!)
            .get(GallazaMainViewModel::class.java)

        // The handler may be null, and then the safe calls in onResume and onDestroy skip logging
        // without error.
        logger = gallazaMainViewModel.loggingHandler
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.gallaza_fragment_identification_results_success_v2,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvInformationTitleV2 = view.findViewById(R.id.gallaza_textview_common_information_title)
        tvInformationDescriptionV2 = view.findViewById(R.id.gallaza_textview_common_information_description)

        tvInformationTitleV2.text = getString(R.string.gallaza_identification_results_success_fragment_title_v2)
        tvInformationDescriptionV2.text = getString(R.string.gallaza_identification_results_success_fragment_description_v2)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to this screen logs again, and the token is
        // read from the settings at each call.
        logger?.onResult(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag,
            "onResume - identificationSuccessResults",
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    /**
     * Logs after super.onDestroy, which relies on gallazaMainViewModel having been set in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        logger?.onResult(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag,
            "onDestroy - identificationSuccessResults",
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clearBindings is empty here, so this step adds nothing to the base class's
        // onDestroyView.
        clearBindings()
    }
}
