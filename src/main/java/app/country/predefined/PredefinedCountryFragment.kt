/*
 * Shows the issuing country preselected from partner info, with its name and flag, and starts
 * identification when the start button is pressed. Setup runs in lifecycle order: onCreate gets
 * the activity-scoped IdentificationViewModel and a fragment-scoped InitialAgreementViewModel,
 * onViewCreated binds views and texts, and onActivityCreated observes agreement data and binds
 * click listeners. The start button requests agreement data, reads the agreement view state and,
 * once the face step is done, hands control back to the activity. Resume, destroy and back events
 * are logged with the settings token.
 */
package app.country.predefined

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.agreement.model.InitialAgreementDataModel as AgreementData
import app.agreement.store.AgreementDataHolder
import app.agreement.viewmodel.InitialAgreementViewModel
import app.callback.ResultCallback
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallazaSdk.R

class PredefinedCountryFragment : BackPressFragment() {

    private lateinit var startButton: Button
    private lateinit var predefinedCountryTextView: TextView
    private lateinit var predefinedCountryImageView: ImageView
    private lateinit var backButton: ImageView
    private lateinit var languageSelectionButton: AppCompatImageView
    private lateinit var informationTitleView: TextView
    private lateinit var informationDescriptionView: TextView
    private var eventLogger: ResultCallback? = null

    /**
     * Scoped to the activity in onCreate, so this instance is shared with the hosting activity and
     * any other fragment asking it for IdentificationViewModel.
     */
    lateinit var gallazaMainViewModel: IdentificationViewModel
    lateinit var initialAgreementViewModel: InitialAgreementViewModel

    /**
     * Null emissions are dropped, and the view changes only when a partner-info country is
     * present; otherwise it keeps its previous name and flag.
     */
    private val countryObserver = Observer<AgreementData> { agreementData ->
        agreementData ?: return@Observer
        agreementData.selectedCountryFromPartnerInfo?.let { updateCountryView(it) }
    }

    private fun updateCountryView(country: CountryModel) {
        predefinedCountryTextView.text = country.name
        predefinedCountryImageView.setImageDrawable(
            resources.getDrawable(country.flagRes)
        )
    }

    private fun bindClickListeners() {
        languageSelectionButton.setOnClickListener {
            // The tag is stored before isLanguageSelectionVisible is set, so the view model knows which
            // screen made the request.
            gallazaMainViewModel.fragmentTag = tag
            gallazaMainViewModel.isLanguageSelectionVisible = true
        }

        backButton.setOnClickListener {
            // Logs through the view model's current loggingHandler, not the eventLogger cached in
            // onCreate, before delegating to the activity.
            gallazaMainViewModel.loggingHandler?.onResult(
                GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
                "onBackPressed Predefined",
                gallazaMainViewModel.gallazaSettings.token
            )
            (activity as GallazaMainActivity).onBackPressed()
        }

        startButton.setOnClickListener {
            loadInitialAgreement()
        }
    }

    /**
     * The view state is read right after requestAgreementData and must already hold a value, or
     * the !! throws. isFaceStepDone is compared with true, so null and false both skip continuing.
     */
    private fun loadInitialAgreement() {
        gallazaMainViewModel.requestAgreementData()
        handleAgreementResult(initialAgreementViewModel.viewState.value!!)
        if (gallazaMainViewModel.isFaceStepDone == true) {
            (activity as GallazaMainActivity).continueIdentification()
            gallazaMainViewModel.markInitialViewClosed()
        }
    }


    private fun observeAgreementData() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // receives the current value each time the view starts.
        initialAgreementViewModel.viewState.observe(
            viewLifecycleOwner, countryObserver
        )
    }

    private fun handleAgreementResult(agreementData: AgreementData) {
        // The agreement is reset on every call; the navigation use case is told about the issuing
        // country only when partner info supplied one.
        gallazaMainViewModel.resetAgreement()
        when {
            agreementData.selectedCountryFromPartnerInfo != null -> {
                gallazaMainViewModel.documentStepsNavigationUseCase!!.onIssuingCountrySet()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activity!! means this must run while the fragment is attached.
        gallazaMainViewModel = ViewModelProviders.of(activity!!)[IdentificationViewModel::class.java]
        initialAgreementViewModel = ViewModelProviders.of(this)[InitialAgreementViewModel::class.java]
        // Cached once, so a later change to loggingHandler does not reach the onResume and
        // onDestroy logs.
        eventLogger = gallazaMainViewModel.loggingHandler
    }

    @SuppressLint("RestrictedApi")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // re-apply the current selection
        AgreementDataHolder.apply { setSelection(selection) }

        // Runs after onViewCreated, so the lateinit views used by the observer and listeners are
        // already assigned.
        observeAgreementData()
        bindClickListeners()

        // Only ever turned visible here; otherwise the layout's own visibility stays.
        if (gallazaMainViewModel.isLanguageSelectionNeeded) languageSelectionButton.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton = view.findViewById(R.id.gallaza_imageview_common_back_button)
        languageSelectionButton = view.findViewById(R.id.gallaza_imageview_language_selection_button)
        startButton = view.findViewById(R.id.gallaza_button_issuing_country_selection_predefined_country_start_identification)
        predefinedCountryTextView = view.findViewById(R.id.gallaza_textview_documents_issuing_country_selection_predefined_country_item_image)
        predefinedCountryImageView = view.findViewById(R.id.gallaza_imageview_documents_issuing_country_selection_predefined_country_item_image)

        informationTitleView = view.findViewById(R.id.gallaza_textview_common_information_title)
        informationDescriptionView = view.findViewById(R.id.gallaza_textview_common_information_description)

        // These lines set the information title and description texts from string resources when
        // the view is created.
        informationTitleView.text = getString(R.string.gallaza_start_identification_predefined_view_information_title_v2)
        informationDescriptionView.text = getString(R.string.gallaza_start_identification_predefined_view_information_description_v2)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gallaza_fragment_document_issuing_country_country_selection_predefined_country_v2, container, false)
    }

    //region event logging

    override fun onResume() {
        super.onResume()
        eventLogger?.onResult(
            GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
            "onResumePredefinedCountry",
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    override fun onDestroy() {
        // Logged before super.onDestroy, while the shared view model and its settings token are
        // still reachable.
        eventLogger?.onResult(
            GallazaLoggingTypeEnum.COUNTRYSELECTION.tag,
            "onDestroyPredefinedCountry",
            gallazaMainViewModel.gallazaSettings.token
        )

        super.onDestroy()
    }

    //endregion

    override fun clearBindings() {
    }
}
