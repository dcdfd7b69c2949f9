/*
 * Shows the confirmation screen for the chosen document type. The screen has a title, a
 * description with a highlighted instruction, the document image, a step count, a step list that
 * ignores touches, an upload section and a button that starts identification. Views are bound in
 * onViewCreated. Then onActivityCreated asks the fragment-scoped view model to load document types
 * from the activity-scoped view model's partner info and current document type, and the observed
 * ui model fills the views. The activity-scoped view model is shared state: it supplies settings,
 * logging, user details and back-navigation rules, and it receives navigation requests. The system
 * back action and the on-screen back button both go through one handler that picks a destination.
 */
package app.confirmation.mapping

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ResultCallback
import app.confirmation.adapter.StepAdapter
import app.confirmation.model2.ConfirmationUiModel
import app.ui.documenttypes.DocumentTypeViewModel as ConfirmationViewModel
import app.identification.viewmodel.IdentificationViewModel
import app.gallaza.liveness.navigation.FlowDestination
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.confirmation.domain.models.BackNavigationFromConfirmationViewEnum
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import com.gallaza.idenfysdk.core.extensions.livedataextensions.Event
import com.gallazaSdk.R

/**
 * Every lateinit view below is assigned in onViewCreated, and onActivityCreated runs after it, so
 * that is the first place listeners and observers are wired onto those views.
 */
class ConfirmationFragment :
    BackPressFragment() {

    /**
     * Documents steps need to be scrollable while translucent lower mask hides when the scroll
     * reaches it's bottom. This listener listens for scroll changes and hides lower mask when needed.
     */
    private val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
        // Runs on each scroll change dispatched through the view tree, so the mask is only
        // re-evaluated after scrolling; before the first scroll it keeps the visibility set in the
        // layout.
        override fun onScrollChanged() {
            // Say the content is 1200 px tall in a 1000 px viewport: at scrollY 150 content
            // remains below, so the mask shows; at scrollY 200 nothing remains and the mask is
            // removed.
            if (!confirmationScrollView.canScrollVertically(1)) {
                // bottom of scroll view
                confirmationScrollViewMask.visibility = View.GONE
            } else {
                confirmationScrollViewMask.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Scoped to the host activity in onCreate, so other screens of the same activity share this
     * instance; it carries settings, user details, logging and navigation.
     */
    private lateinit var gallazaMainViewModel: IdentificationViewModel
    /**
     * Scoped to this fragment; its state LiveData delivers the ConfirmationUiModel that
     * observeViewModel renders.
     */
    private lateinit var confirmationViewModel: ConfirmationViewModel

    private lateinit var confirmationTitle: GallaZaTextView
    private lateinit var confirmationDescription: GallaZaTextView

    private lateinit var documentTypeImageView: ImageView

    private lateinit var confirmationStepTitle: GallaZaTextView
    private lateinit var beginIdentificationButton: GallaZaButton

    private lateinit var documentStepRecyclerView: RecyclerView
    /**
     * Recreated on every ui model emission; it stays uninitialised when document selection is
     * needed, because setupSteps returns first.
     */
    private lateinit var stepAdapter: StepAdapter

    private lateinit var confirmationUploadLayout: ConstraintLayout

    private lateinit var confirmationScrollView: ScrollView
    private lateinit var confirmationScrollViewMask: ImageView

    private lateinit var backButtonV2: ImageView

    /**
     * Copied from the shared view model in onCreate; when null, the safe calls skip every
     * lifecycle and button log that uses it.
     */
    private var analyticsLogger: ResultCallback? = null

    /**
     * Enabled from construction and exposed through backCallback; it sends back presses to the
     * same handler as the on-screen back button.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {

            handleBackNavigation()
        }
    }

    override val backCallback: OnBackPressedCallback
        get() = backPressedCallback

    private var cachedViews: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gallazaMainViewModel = ViewModelProviders.of(activity!!).get(
            IdentificationViewModel::class.java
        )

        confirmationViewModel = ViewModelProviders.of(this).get(
            ConfirmationViewModel::class.java
        )

        analyticsLogger = gallazaMainViewModel.loggingHandler
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.gallaza_fragment_confirmation_view_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        confirmationTitle =
            view.findViewById(R.id.gallaza_textview_common_information_title)
        confirmationDescription =
            view.findViewById(R.id.gallaza_textview_common_information_description)
        documentTypeImageView =
            view.findViewById(R.id.gallaza_imageview_confirmation_view_selected_document_type_image)
        confirmationStepTitle =
            view.findViewById(R.id.gallaza_textview_confirmation_view_selected_document_type_steps)
        val confirmationUploadTitle =
            view.findViewById<GallaZaTextView>(R.id.gallaza_textview_confirmation_view_upload_title)
        beginIdentificationButton =
            view.findViewById(R.id.gallaza_button_confirmation_view_begin_identification)
        documentStepRecyclerView =
            view.findViewById(R.id.gallaza_recyclerview_confirmation_view_selected_document_type_steps)
        confirmationUploadLayout =
            view.findViewById(R.id.gallaza_constraintlayout_confirmation_view_upload)
        confirmationScrollView =
            view.findViewById(R.id.gallaza_scrollview_confirmation_view)
        confirmationScrollViewMask =
            view.findViewById(R.id.gallaza_imageview_confirmation_view_mask)
        backButtonV2 =
            view.findViewById(R.id.gallaza_imageview_common_back_button)


        // Only the title is set here; the image, description and steps wait for the view model
        // state observed later.
        showInformationTitle()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Loading before observing loses nothing, since LiveData hands its latest value to an
        // observer when it becomes active.
        bindUploadState()
        setupClickListeners()
        // Added each time the view is created and removed in onDestroyView, so each view instance
        // carries the listener only while it exists.
        attachScrollListener()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()

        // The session token from the shared settings is attached to this log entry, as it is for
        // the onDestroy, back and begin events.
        analyticsLogger?.onResult(
            GallazaLoggingTypeEnum.CONFIRMATION.tag,
            "onResume",
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    override fun onDestroy() {
        super.onDestroy()


        analyticsLogger?.onResult(
            GallazaLoggingTypeEnum.CONFIRMATION.tag,
            "onDestroy",
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()


        // Removed here because the listener touches the scroll view and mask, which belong to the
        // view being destroyed.
        confirmationScrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        clearBindings()
    }

    private fun showInformationTitle() {
        confirmationTitle.text =
            getString(R.string.gallaza_confirmation_view_information_title_v2)
    }

    private fun showDocumentImage(@DrawableRes documentImageRes: Int) {
        documentTypeImageView.setImageResource(documentImageRes)
    }

    override fun clearBindings() {
        cachedViews?.clear()
    }

    private fun setupSteps(stepList: List<Int>) {
        // When document selection is still needed, no adapter is built and the list stays empty.
        if (gallazaMainViewModel.isDocumentSelectionNeeded) return

        stepAdapter = StepAdapter(stepList)
        val layoutManager = LinearLayoutManager(activity)

        with(documentStepRecyclerView) {
            adapter = stepAdapter
            this.layoutManager = layoutManager
            // With nested scrolling off, the list does not scroll on its own; the outer ScrollView
            // moves it with the rest of the screen.
            isNestedScrollingEnabled = false

            // ConsumeTouchListener returns true for every event, so taps and drags on the list
            // never reach its items or its own scrolling.
            setOnTouchListener(ConsumeTouchListener)
        }
    }

    /**
     * Builds part 1, a space, the coloured count, a space and part 3; for stepSize 4 the middle
     * text is "4", coloured but not bold.
     */
    private fun showStepsTitle(stepSize: Int) {
        if (gallazaMainViewModel.isDocumentSelectionNeeded) return

        val stepNumberSpannable =
            ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaDocumentConfirmationViewDocumentStepTitleHighlightedTextColor
                )
            )

        val stepTitle = SpannableStringBuilder()
        val stepCount = stepSize.toString()

        stepTitle.append(resources.getString(R.string.gallaza_confirmation_view_document_steps_title_part_1_v2))
        stepTitle.append(" ")

        stepTitle.append(
            buildHighlightedText(
                stepNumberSpannable,
                stepCount,
                isBold = false
            )
        )

        stepTitle.append(" ")

        stepTitle.append(resources.getString(R.string.gallaza_confirmation_view_document_steps_title_part_3_v2))

        confirmationStepTitle.text = stepTitle
    }

    /**
     * Same three-part layout as the steps title, but the middle is the instruction string from
     * instructionRes, coloured and bold.
     */
    private fun showDescription(@StringRes instructionRes: Int) {
        val descriptionSpannable =
            ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaDocumentConfirmationViewDescriptionHighlightedTextColor
                )
            )

        val description = SpannableStringBuilder()

        description.append(resources.getString(R.string.gallaza_confirmation_view_information_description_part_1_v2))
        description.append(" ")

        description.append(
            buildHighlightedText(
                descriptionSpannable,
                resources.getString(instructionRes),
                isBold = true
            )
        )

        description.append(" ")

        description.append(resources.getString(R.string.gallaza_confirmation_view_information_description_part_3_v2))

        confirmationDescription.text = description
    }

    private fun setupClickListeners() {
        beginIdentificationButton.setOnClickListener {
            analyticsLogger?.onResult(
                GallazaLoggingTypeEnum.CONFIRMATION.tag,
                "beginIdentificationPressed",
                gallazaMainViewModel.gallazaSettings.token
            )


            // Throws if userDetails has not been set by the time the button is tapped.
            if (gallazaMainViewModel.userDetails!!.isZoomIdCheckEnabled()) {

                // With the Zoom ID check enabled, a liveness navigation event is posted with
                // ConfirmationView as the initialising parent instead of moving to the next
                // screen.
                gallazaMainViewModel.documentLiveEvent.value =
                    Event(
                        FlowDestination.NavigateToLivenessIdCheckFlow(
                            ZoomIdCheckInitializationParentVC.ConfirmationView
                        )
                    )
            } else {
                // Otherwise the shared view model chooses the next screen itself.
                gallazaMainViewModel.navigateToNextScreen()
            }

        }
        backButtonV2.setOnClickListener {
            handleBackNavigation()
        }
    }

    /**
     * Needs both partner info and the current document type; if either is null it returns before
     * loading, and the upload section keeps its layout visibility.
     */
    private fun bindUploadState() {
        val partnerInfoParams = gallazaMainViewModel.partnerInfo
        val documentTypeParams = gallazaMainViewModel.currentDocumentType

        if (partnerInfoParams == null || documentTypeParams == null) return

        confirmationViewModel.loadDocumentTypes(documentTypeParams, partnerInfoParams)

        // canUpload decides the upload section: true shows it, and false removes it from the
        // layout with GONE.
        confirmationUploadLayout.visibility =
            if (gallazaMainViewModel.partnerInfo!!.canUpload)
                View.VISIBLE else View.GONE
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so the observer is dropped with the view and added again
        // when the view is recreated.
        confirmationViewModel.state.observe(
            viewLifecycleOwner, Observer<ConfirmationUiModel> { uiModel ->
                if (uiModel == null) return@Observer

                // Every non-null emission redraws the image, steps title, description and list in
                // this order, and rebuilds the step adapter.
                showDocumentImage(uiModel.imageRes)
                showStepsTitle(uiModel.stepList.size)
                showDescription(uiModel.titleRes)
                setupSteps(uiModel.stepList)
            })
    }

    /**
     * Wraps the text in a SpannableString with the given colour over its full length, plus a bold
     * style when isBold; these spans are kept when it is appended to a SpannableStringBuilder.
     */
    private fun buildHighlightedText(
        spannable: ForegroundColorSpan,
        text: String,
        isBold: Boolean
    ): SpannableString {
        val spannableStepNumber = SpannableString(text)

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text later inserted at
        // either edge of the span.
        spannableStepNumber.setSpan(
            spannable,
            0,
            spannableStepNumber.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        if (isBold) {
            spannableStepNumber.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                spannableStepNumber.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannableStepNumber
    }

    private fun attachScrollListener() {
        confirmationScrollView.viewTreeObserver.addOnScrollChangedListener(
            scrollListener
        )
    }

    private fun handleBackNavigation() {

        // Reads loggingHandler from the view model at call time rather than using the
        // analyticsLogger copy taken in onCreate.
        gallazaMainViewModel.loggingHandler?.onResult(
            GallazaLoggingTypeEnum.CONFIRMATION.tag,
            "onBackPressed",
            gallazaMainViewModel.gallazaSettings.token
        )

        // The use case decides where back leads; both navigation calls pass true, and a value
        // other than the three handled ones does nothing.
        val backResult = gallazaMainViewModel.handleBackActionUseCase.backNavigation
        when (backResult) {
            BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection -> {
                gallazaMainViewModel.onBackButtonPressed(true)
            }
            BackNavigationFromConfirmationViewEnum.NavigateToCountrySelection -> {
                gallazaMainViewModel.navigateToStart(true)
            }
            // This cast assumes the host activity is GallazaMainActivity, and it throws otherwise.
            BackNavigationFromConfirmationViewEnum.CloseSDK -> {
                (activity as GallazaMainActivity).exitFlow()
            }
            else -> {

            }
        }
    }
}
