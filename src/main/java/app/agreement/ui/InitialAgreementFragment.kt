/*
 * Runs the agreement screen, where the user ticks two checkboxes, picks or sees the document's
 * issuing country and submits to start an identification session. The fragment-scoped
 * InitialAgreementViewModel publishes the screen state as viewState LiveData, and
 * agreementObserver copies each state into the views. The checkbox listeners write the new checked
 * flag into the current state object and push it back through updateAgreementData. On submit, the
 * fragment starts the session on the activity-scoped IdentificationViewModel and hands over the
 * country. Lifecycle order matters: onCreate gets the view models, onViewCreated binds the views,
 * and onActivityCreated then styles them and registers observers and listeners.
 */
package app.agreement.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.gallaza.gallazaSdk.CoreSdkInitialization.FontEnum
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallazaSdk.R
import app.country.predefined.CountriesSelectionDialog
import app.identification.viewmodel.IdentificationViewModel
import app.agreement.model.InitialAgreementDataModel as AgreementData
import app.agreement.store.AgreementDataHolder
import app.agreement.viewmodel.InitialAgreementViewModel

class InitialAgreementFragment : androidx.fragment.app.Fragment(), CountriesSelectionDialog.CountriesDialogCallback {

    /**
     * Tag for the countries dialog in the activity's fragment manager; the click listener checks
     * it so no second dialog opens, and dismissObserver uses it to find the dialog to close.
     */
    private val dialogTag = "COUNTRIES_SELECTION_DIALOG_FRAGMENT"

    /**
     * Set in onCreateView and used as the snackbar anchor; the submit error path throws if it is
     * null.
     */
    private var rootView: View? = null

    /**
     * Holds the dialog last created or looked up by tag; dismissObserver overwrites it with the
     * lookup result, so it is null when no dialog is in the manager.
     */
    private var countriesDialog: CountriesSelectionDialog? = null //countries fragment

    /**
     * Obtained from the activity in onCreate, so it is the same instance for every fragment of
     * that activity.
     */
    lateinit var mainViewModel: IdentificationViewModel
    /**
     * Scoped to this fragment; its viewState drives the whole screen.
     */
    lateinit var initialAgreementViewModel: InitialAgreementViewModel

    private lateinit var termsAndConditions: TextView // design item for styling
    private lateinit var tvIssuingCountry: TextView // design item for styling
    private lateinit var checkBox: CheckBox // design item for styling
    private lateinit var checkBox2: CheckBox // design item for styling
    private lateinit var submitOkButton: androidx.appcompat.widget.AppCompatButton // design item for styling
    private lateinit var countriesSelectionButton: ConstraintLayout // design item for styling
    private lateinit var countrySelectionText: TextView // design item for styling
    private lateinit var bottomCountriesArrow: androidx.appcompat.widget.AppCompatImageView // design item for styling
    private lateinit var countryIconDrawable: androidx.appcompat.widget.AppCompatImageView // design item for styling
    /**
     * Last non-null state delivered to agreementObserver; the listeners and submit read viewState
     * directly instead.
     */
    private var agreementData: AgreementData? = null //latest agreement data

    //observes agreement data LiveData
    private val agreementObserver: Observer<AgreementData> = object : Observer<AgreementData> {
        // Null states are ignored. Setting isChecked fires a checkbox listener only when the
        // checked state actually changes, so writing back an equal value ends the round trip
        // through updateAgreementData.
        override fun onChanged(agreementData: AgreementData?) {
            if (agreementData == null) {
                return
            }

            //keep the latest agreement data
            this@InitialAgreementFragment.agreementData = agreementData

            countriesSelectionButton.isEnabled = agreementData.isCountrySelectionEnabled
            submitOkButton.isEnabled = agreementData.isStartSessionButtonEnabled
            checkBox.isChecked = agreementData.isCheckBox1Enabled
            checkBox2.isChecked = agreementData.isCheckBox2Enabled

            // Clickability and colour come from separate flags, so the button can be clickable
            // while drawn as unfocused; a click then shows the error snackbar instead of
            // submitting.
            updateSubmitButtonColor(agreementData.isStartSessionButtonActive)

            //hide country dialog open arrow if country selection is disabled
            if (!agreementData.isCountrySelectionEnabled) {
                // Nothing here makes the arrow visible again, so once hidden it stays hidden for
                // this view even if a later state enables selection.
                bottomCountriesArrow.visibility = View.GONE
            }

            // Set selected country text and icon
            agreementData.selectedCountryFromList?.let {
                // Shown first so that a partner-info country, handled next, can overwrite it.
                applyCountry(it)
            }

            // Predefined country is shown instead of the selected one
            if (agreementData.selectedCountryFromPartnerInfo != null) {
                tvIssuingCountry.text =
                    resources.getText(R.string.gallaza_initial_agreement_title_issuing_document_country_predefined)
                // When both countries are set, e.g. list country A and partner country B, the
                // screen ends up showing B under the predefined title.
                applyCountry(agreementData.selectedCountryFromPartnerInfo!!)
            }
        }
    }

    /**
     * Writes the country's name and flag; the flag view starts as GONE in onActivityCreated and
     * becomes visible only here.
     */
    private fun applyCountry(country: CountryModel) {
        countrySelectionText.text = country.name
        countryIconDrawable.visibility = View.VISIBLE
        countryIconDrawable.setImageDrawable(resources.getDrawable(country.flagRes))
    }

    //observe when fragment should be dismissed
    private val dismissObserver: Observer<Boolean> = object : Observer<Boolean> {
        // Only true acts; null and false do nothing. The dialog is looked up by tag rather than
        // taken from the field, so a dialog re-added by the fragment manager after recreation is
        // still found.
        override fun onChanged(shouldDismissFragment: Boolean?) {
            if (shouldDismissFragment == null) {
                return
            }

            if (shouldDismissFragment) {
                //get fragment instance from tag
                countriesDialog = activity?.supportFragmentManager?.findFragmentByTag(
                    dialogTag
                ) as? CountriesSelectionDialog

                countriesDialog?.dismiss()
            }

        }
    }

    /**
     * Must run after onViewCreated has bound the lateinit views, otherwise the first access
     * throws.
     */
    private fun setupListeners() {
        // set onclick listener on countries selection button to open countries dialog
        countriesSelectionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fragmentManager = activity?.supportFragmentManager
                if (fragmentManager != null) {
                    val existingDialog = fragmentManager.findFragmentByTag(dialogTag)
                    // A tap while a dialog with this tag exists does nothing, so repeated taps
                    // cannot stack dialogs.
                    if (existingDialog == null) {
                        //open dialog
                        val transaction: FragmentTransaction = fragmentManager.beginTransaction()

                        countriesDialog = CountriesSelectionDialog.newInstance()

                        //set target fragment to receive call back after country selection
                        countriesDialog!!.setTargetFragment(
                            this@InitialAgreementFragment,
                            5
                        )
                        // show commits the given transaction itself, adding the dialog under
                        // dialogTag.
                        countriesDialog!!.show(transaction, dialogTag)
                    }
                }
            }
        })

        //on checkbox 2 select change listener
        checkBox2.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
                // The state object is mutated in place and then passed back, so the view model
                // receives the same instance; if viewState has no value, null is passed.
                var agreementData = initialAgreementViewModel.viewState.value
                agreementData?.isCheckBox2Enabled = checked

                initialAgreementViewModel.updateAgreementData(initialAgreementViewModel.viewState.value)
            }
        })

        //on checkbox 1 select change listener
        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
                // The isCheckBox1Enabled flag tracks the view named checkBox, mirroring how
                // agreementObserver reads it back.
                var agreementData = initialAgreementViewModel.viewState.value
                agreementData?.isCheckBox1Enabled = checked

                initialAgreementViewModel.updateAgreementData(initialAgreementViewModel.viewState.value)
            }
        })

        //on submit button click
        submitOkButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Throws if viewState has no value yet. When no errorMessageId is set, nothing is
                // shown and the tap has no effect.
                if (initialAgreementViewModel.viewState.value!!.isStartSessionButtonActive) {
                    submitAgreement()
                } else {
                    //show an error based on why agreement is not complete
                    var errorSnackbar =
                        initialAgreementViewModel.viewState.value!!.errorMessageId?.let { errorResId ->
                            resources.getText(errorResId)?.let {
                                Snackbar.make(
                                    rootView!!,
                                    it,
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                        }

                    errorSnackbar?.show()
                }
            }
        })
    }

    /**
     * Builds the checkBox label from five string parts, each followed by a space: parts 1, 3 and 5
     * in the text colour, parts 2 and 4 in the button colour. Skipped while no activity is
     * attached.
     */
    private fun setupAgreementText() {
        if (activity != null) {
            var spannableString: SpannableStringBuilder = SpannableStringBuilder()

            spannableString.append(
                createColoredText(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.gallazaInitialAgreementTextColor
                        )
                    ),
                    resources.getString(R.string.gallaza_initial_agreement_terms_and_conditions_checkbox_2_message_part_1) + " "
                )
            )

            spannableString.append(
                createColoredText(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.gallazaInitialAgreementButtonColor
                        )
                    ),
                    resources.getString(R.string.gallaza_initial_agreement_terms_and_conditions_checkbox_2_message_part_2) + " "
                )
            )

            spannableString.append(
                createColoredText(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.gallazaInitialAgreementTextColor
                        )
                    ),
                    resources.getString(R.string.gallaza_initial_agreement_terms_and_conditions_checkbox_2_message_part_3) + " "
                )
            )

            spannableString.append(
                createColoredText(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.gallazaInitialAgreementButtonColor
                        )
                    ),
                    resources.getString(R.string.gallaza_initial_agreement_terms_and_conditions_checkbox_2_message_part_4) + " "
                )
            )

            spannableString.append(
                createColoredText(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.gallazaInitialAgreementTextColor
                        )
                    ),
                    resources.getString(R.string.gallaza_initial_agreement_terms_and_conditions_checkbox_2_message_part_5) + " "
                )
            )

            // checkBox takes the strings named checkbox_2 here, while checkBox2 takes the
            // checkbox_1 HTML string in onViewCreated.
            checkBox.text = spannableString
        }
    }

    /**
     * Order: the session is started, then applyAgreementData resets the agreement and sets country
     * or navigation, and only then, if the face step is done, control returns to the activity.
     */
    private fun submitAgreement() {

        mainViewModel.startIdentificationSession()

        // apply the current agreement data
        val selectedAgreement = initialAgreementViewModel.viewState.value!!
        applyAgreementData(selectedAgreement)

        //face step already done: reset the toolbar and close the initial view
        if (mainViewModel.isFaceStepDone == true) {
            // This cast assumes the host activity is GallazaMainActivity and throws otherwise.
            (activity as GallazaMainActivity).continueIdentification()

            mainViewModel.markInitialViewClosed()
        }
    }

    /**
     * Sets both the plain background and the support tint list to the same colour, active or
     * unfocused. context!! throws if the fragment is detached; called from agreementObserver for
     * each state.
     */
    @SuppressLint("RestrictedApi")
    fun updateSubmitButtonColor(agreementComplete: Boolean) {
        if (agreementComplete) {
            submitOkButton.setBackgroundColor(resources.getColor(R.color.gallazaInitialAgreementButtonColor))
            submitOkButton.setSupportBackgroundTintList(
                ContextCompat.getColorStateList(
                    context!!,
                    R.color.gallazaInitialAgreementButtonColor
                )
            )
        } else {
            //color button as disabled
            submitOkButton.setBackgroundColor(resources.getColor(R.color.gallazaInitialAgreementButtonColorUnFocused))
            submitOkButton.setSupportBackgroundTintList(
                ContextCompat.getColorStateList(
                    context!!,
                    R.color.gallazaInitialAgreementButtonColorUnFocused
                )
            )
        }
    }

    /**
     * Bound to the view lifecycle, so the observer is removed when the view is destroyed and is
     * added once per new view, not stacked.
     */
    private fun observeAgreementData() {
        initialAgreementViewModel.viewState.observe(
            viewLifecycleOwner,
            agreementObserver
        )
    }

    //observe when dismiss is requested
    private fun observeDismiss() {
        // Also bound to the view lifecycle, so no dismiss is handled while the view is gone.
        mainViewModel.dismissLiveData.observe(viewLifecycleOwner, dismissObserver)
    }

    //Give back agreement data
    private fun applyAgreementData(agreementData: AgreementData) {
        // Runs before either branch. With a predefined country, mainViewModel.country is left as
        // it is and navigation is told the country is set; otherwise country gets the list
        // selection, which may be null. The navigation use case is dereferenced with !! and throws
        // if unset.
        mainViewModel.resetAgreement()

        if (agreementData.selectedCountryFromPartnerInfo != null) {
            //predefined country: show the upload progress directly
            mainViewModel.documentStepsNavigationUseCase!!.onIssuingCountrySet()
        } else {
            //If there is no predefined country then we need to set a country which user selected
            mainViewModel.country = agreementData.selectedCountryFromList
        }
    }

    /**
     * The span covers the whole text and is EXCLUSIVE_EXCLUSIVE, so text appended after it in the
     * builder does not take its colour. The nullable return type is never used for null.
     */
    private fun createColoredText(span: ForegroundColorSpan?, text: String?): SpannableString? {
        var spannableString: SpannableString = SpannableString(text)
        spannableString.setSpan(span, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activity!! throws if the fragment is not attached when created.
        mainViewModel = ViewModelProviders.of(activity!!)
            .get(
                IdentificationViewModel::class.java
            )

        initialAgreementViewModel = ViewModelProviders.of(this)
            .get(
                InitialAgreementViewModel::class.java
            )
    }

    @SuppressLint("RestrictedApi")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //initially hide flag
        countryIconDrawable.visibility = View.GONE

        (activity as GallazaMainActivity).toolbarTitle?.text =
            resources.getString(R.string.gallaza_initial_agreement_toolbar_title)

        // The visibility flag is set only if the holder has a value, but refresh runs either way.
        AgreementDataHolder.viewData.value?.isVisibleOnScreen = true

        AgreementDataHolder.refresh(AgreementDataHolder.viewData)

        // Fonts are applied only when settings exist: bold for the button, country text, title and
        // terms label, regular for both checkboxes.
        if (GallazaController.getInstance().settings != null) {
            // Apply the configured fonts to the views
            var iidCoreSettings = GallazaController.getInstance().settings
            // Set new font to button
            submitOkButton.typeface = iidCoreSettings.getGallazaFont(FontEnum.DEFAULT_BOLD)
            checkBox.typeface = iidCoreSettings.getGallazaFont(FontEnum.DEFAULT)
            checkBox2.typeface = iidCoreSettings.getGallazaFont(FontEnum.DEFAULT)
            countrySelectionText.typeface = iidCoreSettings.getGallazaFont(FontEnum.DEFAULT_BOLD)
            tvIssuingCountry.typeface = iidCoreSettings.getGallazaFont(FontEnum.DEFAULT_BOLD)
            termsAndConditions.typeface = iidCoreSettings.getGallazaFont(FontEnum.DEFAULT_BOLD)
            
        }

        // The label is built before observers and listeners are registered, so the first state
        // delivery finds it in place.
        setupAgreementText()

        // Observers are registered before the listeners exist; LiveData delivers only once the
        // view lifecycle is started, by which time setupListeners has run.
        observeAgreementData()
        observeDismiss()

        setupListeners()

    }

    /**
     * Binds every lateinit view; onActivityCreated runs after this and depends on them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvIssuingCountry =
            view.findViewById(R.id.select_your_document_issuing_country)
        checkBox = view.findViewById(R.id.checkBox)
        termsAndConditions = view.findViewById(R.id.terms_and_conditions)
        checkBox2 = view.findViewById(R.id.checkBox2)
        submitOkButton =
            view.findViewById(R.id.submitButton)
        countriesSelectionButton =
            view.findViewById(R.id.countries_button_selection)
        bottomCountriesArrow =
            view.findViewById(R.id.countries_selection_arrow)
        countrySelectionText =
            view.findViewById(R.id.countries_selection_country)
        countryIconDrawable =
            view.findViewById(R.id.country_icon_drawable)

        // Parsed as HTML so markup in the string resource is rendered in the label.
        checkBox2.text =
            Html.fromHtml(getString(R.string.gallaza_initial_agreement_terms_and_conditions_checkbox_1_message))

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Flags the shared view model that this view is gone; nothing here sets it back to false.
        mainViewModel.setFragmentDestroyed(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without attaching to the container, and kept in rootView as the snackbar
        // anchor.
        rootView =
            inflater.inflate(R.layout.gallaza_initial_agreement_fragment_layout, container, false)
        return rootView
    }

}
