/*
 * Shows the outcome of an authentication step: it picks a layout, then turns three LiveData
 * streams (the authentication result, SDK errors and photo-upload progress) into spinner icons,
 * titles, subtitles, a retry button or a manual-review dialog. After onCreateView inflates and
 * binds the views, onActivityCreated registers the observers. Each result runs through
 * resultsObserver, then handleResult, then one handler per identification status. Each handler
 * either draws the outcome on screen or passes the result to the activity-scoped view model
 * through setAuthenticationResult. The shared flag finished is set by the error path and by a
 * FINISHED processing status, and from then on the upload observer only hides the upload text.
 * initSettings must run before anything reads the lateinit settings.
 */
package app.gallaza.review.status

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.gallaza.gallazaSdk.CoreSdkInitialization.FontEnum
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationResultsSettings
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationResultsUISettings
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaResultsSubtitleUISettings
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUISettings
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.networking.Status
import com.gallazaSdk.R
import com.gallaza.idenfysdk.core.networking.Resource
import app.identification.mapping.ProcessingStatusResolver
import app.identification.results.state.IdentificationResultsUIViewModel
import app.identification.results.steps.ResultAvailableStep
import app.identification.results.steps.ResultDefaultStep
import app.identification.results.support.LocalizedErrorMessages
import app.identification.viewmodel.IdentificationViewModel
import java.util.Locale

/**
 * The host context is taken as ResultsHost and RetryListener in onAttach. The review view model
 * and gallazaMainViewModel come from ReviewHostFragment.
 */
class AuthenticationBasicFragment : ReviewHostFragment() {

    /**
     * Marker interface with no members. onAttach stores the host as listener only when the host
     * implements it.
     */
    interface ResultsHost

    /**
     * Every view field is filled by findViewById in bindViews and stays null when the inflated
     * layout has no such id. That is why each use goes through a safe call.
     */
    private var customResultsImage: AppCompatImageView? = null
    private var customLoadingSpinner: ImageView? = null
    /**
     * Hidden by bindViews. Only showError makes it visible and wires its click to handleRetry.
     */
    private var closeButton: Button? = null

    //UI
    private var horizontalProgressBar: ProgressBar? = null
    private var additionalInfoText: TextView? = null
    private var additionalInfoProgressBar: ProgressBar? = null
    private var titleText: TextView? = null
    private var descriptionText: TextView? = null
    private var subtitleText: TextView? = null

    //Icons
    private var frontSpinnerView: ImageView? = null
    private var frontDocumentText: TextView? = null
    private var backSpinnerView: ImageView? = null
    private var backPhotoText: TextView? = null
    private var faceSpinnerView: ImageView? = null
    private var facePhotoText: TextView? = null
    /**
     * Holds the manual-review dialog so onDestroy can dismiss it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set to true by errorObserver and by a FINISHED processing status, and never reset here. Once
     * true, the upload observer only hides additionalInfoText.
     */
    private var finished: Boolean = false

    private var listener: ResultsHost? = null
    /**
     * The host's RetryListener, if it has one. handleRetry calls it with true when the zoom ID
     * check is disabled. When it is null, that call does nothing.
     */
    private var retryListener: RetryListener? = null

    private var frontProgressBar: ProgressBar? = null
    private var backProgressBar: ProgressBar? = null
    private var faceProgressBar: ProgressBar? = null

    /**
     * All four are assigned in initSettings, called at the start of onCreateView. Reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var uiSettings: GallazaUISettings
    private lateinit var settings: GallazaSettings
    private lateinit var resultsSettings: GallazaIdentificationResultsSettings
    private lateinit var resultsUiSettings: GallazaIdentificationResultsUISettings

    /**
     * Returns the inherited field assigned in onCreate, so it is only valid from onCreate onward.
     */
    private fun mainViewModel() = gallazaMainViewModel

    // The views that fade out once the uploads are done
    fun getAdditionalInfoView() = additionalInfoText
    /**
     * Read-only access to the upload progress bar. It is null before bindViews runs or when the
     * layout lacks the view.
     */
    val progressBar get() = additionalInfoProgressBar

    /**
     * Does nothing when no dialog has been created.
     */
    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * All four references come from the same gallazaSettings object. resultsUiSettings is the
     * nested results UI settings of uiSettings.
     */
    private fun initSettings() {
        uiSettings = mainViewModel().gallazaSettings.gallazaUISettings
        settings = mainViewModel().gallazaSettings
        resultsSettings = mainViewModel().gallazaSettings.gallazaIdentificationResultsSettings
        resultsUiSettings =
                mainViewModel().gallazaSettings.gallazaUISettings.gallazaIdentificationResultsUISettings
    }

    /**
     * The only call in this class passes true.
     */
    fun interface RetryListener {
        fun onRetryRequested(isRetry: Boolean?)
    }


    /**
     * Both type checks run before super.onAttach. A host that implements neither interface leaves
     * both fields null.
     */
    override fun onAttach(context: Context) {
        if (context is ResultsHost) {
            listener = context
        }
        if (context is RetryListener) {
            retryListener = context
        }
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Turns on AppCompat's vector-from-resources support, process-wide, before any layout is
        // inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)


        // Scoping to the activity means this fragment and its activity share one
        // IdentificationViewModel instance. activity is non-null here because onCreate runs after
        // onAttach.
        gallazaMainViewModel = ViewModelProviders.of(
            activity!!
        )[IdentificationViewModel::class.java]
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Must come first, because the when below reads settings.isCustomIdentificationLayout.
        initSettings()
        // Each branch first looks up a layout by name in the host app's package. getIdentifier
        // returns 0 when none exists, and then the bundled layout is inflated. For example, steps
        // [FRONT, BACK, FACE] choose the all-types layout, [FRONT, FACE] chooses the passport
        // layout, and a null document type falls back to the all-types layout.
        val rootView: View = when {

            !settings.isCustomIdentificationLayout -> {

                val docType = mainViewModel().currentDocumentType
                if (docType != null) {
                    // Re-reads currentDocumentType with !!, relying on it still being non-null
                    // after the check above.
                    if (hasAllRequiredSteps(mainViewModel().currentDocumentType!!.originalStepList)) {
                        val resId = context!!.resources.getIdentifier(
                            "authentication_resut_with_steps_id",
                            "layout",
                            context!!.packageName
                        )
                        if (resId == 0) {
                            inflater.inflate(
                                R.layout.gallaza_identification_resuts_with_steps_for_all_types_fragment_layout,
                                container,
                                false
                            )
                        } else {
                            inflater.inflate(resId, container, false)
                        }

                    } else {
                        val resId = context!!.resources.getIdentifier(
                            "authentication_resut_with_steps_passport",
                            "layout",
                            context!!.packageName
                        )
                        if (resId == 0) {
                            inflater.inflate(
                                R.layout.gallaza_identification_results_with_steps_for_passport_fragment_layout,
                                container,
                                false
                            )
                        } else {
                            inflater.inflate(resId, container, false)
                        }

                    }
                } else {
                    val resId = context!!.resources.getIdentifier(
                        "authentication_resut_with_steps_id",
                        "layout",
                        context!!.packageName
                    )
                    if (resId == 0) {
                        inflater.inflate(
                            R.layout.gallaza_identification_resuts_with_steps_for_all_types_fragment_layout,
                            container,
                            false
                        )
                    } else {
                        inflater.inflate(resId, container, false)
                    }

                }
            }

            else -> {
                //custom identification results
                val resId = context!!.resources.getIdentifier(
                    "fragment_identification_results_custom_view",
                    "layout", context!!.packageName
                )
                // Inflated with attachToRoot false, so the caller's container adds the view
                // itself.
                var view: View = if (resId == 0) {
                    inflater.inflate(
                        R.layout.gallaza_identification_results_custom_fragment_layout,
                        container,
                        false
                    )
                } else {
                    inflater.inflate(resId, container, false)
                }
                // subtitleText is bound only in the custom branch. With the step layouts it stays
                // null and updateSubtitle changes nothing.
                subtitleText =
                    view.findViewById(
                        R.id.gallaza_identification_results_subtitle
                    )
                view
            }
        }
        // Runs for every layout. Ids missing from the chosen layout leave their fields null.
        bindViews(rootView)
        return rootView
    }

    /**
     * Caches every view reference once per inflation, so the observers can update views without
     * searching the tree again.
     */
    private fun bindViews(rootView: View) {
        backSpinnerView = rootView.findViewById(R.id.back_pr_bar_place_holder)
        horizontalProgressBar = rootView.findViewById(R.id.horizontal_progress_bar)
        additionalInfoProgressBar =
                rootView.findViewById(R.id.gallaza_progress_bar_additional_information_progress)
        customLoadingSpinner = rootView.findViewById(R.id.custom_loading_spinner)
        customResultsImage = rootView.findViewById(R.id.custom_results_image_view)
        backPhotoText = rootView.findViewById(R.id.back_photo_text_view)
        frontDocumentText = rootView.findViewById(R.id.front_document_text_view)
        facePhotoText = rootView.findViewById(R.id.face_photo_text_view)
        frontSpinnerView = rootView.findViewById(R.id.front_pr_bar_place_holder)
        faceSpinnerView = rootView.findViewById(R.id.face_pr_bar_place_holder)
        titleText = rootView.findViewById(R.id.titleTextView)
        descriptionText = rootView.findViewById(R.id.descriptionTextView)
        additionalInfoText = rootView.findViewById(
            R.id.gallaza_tv_identification_results_additional_information_description
        )

        backProgressBar = rootView.findViewById(R.id.progressBarBack)
        faceProgressBar = rootView.findViewById(R.id.progressBarFace)
        frontProgressBar = rootView.findViewById(R.id.progressBarFront)

        closeButton = rootView.findViewById(R.id.btnClose)
        // INVISIBLE rather than GONE keeps the button's space in the layout until showError
        // reveals it.
        closeButton?.visibility = View.INVISIBLE
    }

    /**
     * The observers use viewLifecycleOwner, which exists here because onCreateView has returned.
     * They stop receiving values when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handleDocumentCapture()
        observeResults()
        observeErrors()
        observeUploadState()
        // Stretches the horizontal upload bar to four times its height.
        additionalInfoProgressBar?.scaleY = 4f
        descriptionText?.typeface = settings.getGallazaFont(FontEnum.DEFAULT_BOLD)
        // The title uses getGallazaBold while the other texts use getGallazaFont, both with
        // DEFAULT_BOLD.
        titleText?.typeface = settings.getGallazaBold(FontEnum.DEFAULT_BOLD)
        backPhotoText?.typeface = settings.getGallazaFont(FontEnum.DEFAULT_BOLD)
        frontDocumentText?.typeface = settings.getGallazaFont(FontEnum.DEFAULT_BOLD)
        facePhotoText?.typeface = settings.getGallazaFont(FontEnum.DEFAULT_BOLD)
    }

    override fun onStart() {
        super.onStart()
        LoggingHelper.LogLifecycleInfo("onStartAuthenticationResults")
    }

    override fun onResume() {
        super.onResume()
        LoggingHelper.LogLifecycleInfo("onResumeAuthenticationResults")
    }

    override fun onPause() {
        super.onPause()
        LoggingHelper.LogLifecycleInfo("onPauseAuthenticationResults")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStoptAuthenticationResults")
        // onStart does not restore listener. Only a new onAttach sets it again.
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyidentificationResultsFragment")
        // Closes a manual-review dialog that is still open when the fragment is destroyed.
        dismissDialog()
    }

    override fun onDetach() {
        super.onDetach()
        // Marks on the shared view model that the review screen has left its activity.
        mainViewModel().reviewDetached = true
        listener = null
    }

    private fun observeResults() {
        reviewViewModel.getAuthenticationResultLiveData().observe(
            viewLifecycleOwner,
            resultsObserver
        )
    }

    private fun observeErrors() {
        mainViewModel().gallazaErrorLiveData.observe(
            viewLifecycleOwner,
            errorObserver
        )
    }

    /**
     * Ignores null values. Any non-null error sets finished, even when the error view is hidden,
     * so later upload states only hide the info text. The message shown is looked up from the
     * error's identifier.
     */
    private val errorObserver = Observer<GallazaError> { gallazaError ->
        if (gallazaError != null) {
            finished = true
            if (resultsSettings.isErrorResultsViewVisible) {

                showErrorState(
                    ErrorsHelper.getErrorMessageFromIdentifier(
                        activity!!,
                        gallazaError.gallazaErrorResponse.identifier
                    )
                )
            }
        }
    }

    /**
     * LOADING updates the subtitle and shows spinners. SUCCESS with data is dispatched on its
     * processing status. ERROR, or SUCCESS with null data, changes nothing. For FINISHED,
     * handleProcessingStatus stores the result and runs the back action before handleResult draws
     * it. Retake statuses only update the per-step spinners. Any other status waits for the next
     * emission.
     */
    private val resultsObserver: Observer<Resource<AuthenticationResultResponseInternal>> =
        object : Observer<Resource<AuthenticationResultResponseInternal>> {
            override fun onChanged(resource: Resource<AuthenticationResultResponseInternal>?) {
                if (resource != null) {
                    val status = resource.status
                    if (status == Status.LOADING) {
                        updateSubtitle(
                            status,
                            resultsUiSettings.gallazaResultsSubtitleUISettings
                        )
                        showLoading()

                    } else {
                        val result: AuthenticationResultResponseInternal? = resource.data
                        if (status == Status.SUCCESS && result != null) {

                            val processingStatus =
                                ProcessingStatusResolver.findByStatus(result.processingStatus)
                            when (processingStatus) {
                                GallazaProcessingStatus.FINISHED -> {
                                    handleProcessingStatus(
                                        result,
                                        GallazaProcessingStatus.FINISHED
                                    )
                                    // settings.gallazaIdentificationResultsSettings is the same
                                    // object stored in resultsSettings by initSettings.
                                    handleResult(
                                        result,
                                        settings.gallazaIdentificationResultsSettings,
                                        uiSettings.gallazaIdentificationResultsUISettings.gallazaResultsSubtitleUISettings
                                    )
                                }
                                GallazaProcessingStatus.AUTHENTICATION_RETAKE_FACE,
                                GallazaProcessingStatus.AUTHENTICATION_RETAKES -> {
                                    updateRetakeSpinners(result)
                                }
                                else -> {

                                }
                            }
                        }

                    }
                }
            }
        }

    /**
     * Reads a local uiSettings from the view model, separate from the field, taken from the same
     * settings. When the flag is off, no observer is registered and the progress bar is removed
     * from the layout.
     */
    private fun observeUploadState() {
        val uiSettings = mainViewModel().gallazaSettings.gallazaUISettings
        if (uiSettings.gallazaIdentificationResultsUISettings.isAdditionalUploadingInformationVisible) {

            reviewViewModel.getResultsStateLiveData().observe(
                viewLifecycleOwner,
                Observer { state ->
                    if (state != null) {
                        if (finished) {
                            additionalInfoText?.visibility = View.INVISIBLE
                        } else {
                            // Used as an expression without else, this when must cover every
                            // IdentificationResultsState type, so adding a new one fails to
                            // compile until it is handled here.
                            val handled: Unit = when (state) {
                                is IdentificationResultsState.InProgress -> {
                                    // A loop-local flag that shadows the fragment's finished. It
                                    // only ends the loop and leaves the field unchanged.
                                    var finished = false
                                    for (key in state.payload.uploadedPhotosStatesDictionary.keys) {
                                        val uploadedPhotosState = state.payload.uploadedPhotosStatesDictionary[key]
                                        // SECOND_UTILITY_BILL is matched by jsonName, the other
                                        // steps by toString(). Keys are visited in the map's
                                        // iteration order. Example: with FRONT Uploaded, BACK
                                        // Failed(r) and FACE Uploaded, FRONT shows the text, BACK
                                        // sets it to string r and stops the loop, and FACE is
                                        // never checked.
                                        if (key == Step.PASSPORT_COVER.toString() || key == Step.FRONT.toString() || key == Step.BACK.toString() || key == Step.FACE.toString() || key == Step.LIVENESS.toString() || key == Step.UTILITY_BILL.toString() || key == Step.SECOND_UTILITY_BILL.jsonName) {
                                            if (uploadedPhotosState is IdentificationResultsUploadedPhotosState.Uploaded) {
                                                showAdditionalInfoView()
                                            } else if (uploadedPhotosState is IdentificationResultsUploadedPhotosState.Failed) {
                                                showAdditionalInfo(uploadedPhotosState.resourceId)
                                                finished = true
                                            }
                                        }
                                        if (finished) {
                                            break
                                        }
                                    }
                                    // Runs after the loop in every case, so the text and bar
                                    // become visible even after a Failed upload.
                                    updateProgress(state.payload)
                                }
                                is IdentificationResultsState.UploadsFinished -> {
                                    // Starts the fade 300 ms after every upload has finished.
                                    runDelayed()
                                }
                                is IdentificationResultsState.ResetState -> {
                                    // INVISIBLE keeps both views' space, unlike the GONE used when
                                    // the feature is off.
                                    additionalInfoText?.visibility = View.INVISIBLE
                                    additionalInfoProgressBar?.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                })
        } else {
            additionalInfoProgressBar?.visibility = View.GONE
        }
    }

    /**
     * ProgressBar clamps progressOfSuccess to its own min and max.
     */
    private fun updateProgress(payload: IdentificationResultsUIViewModel) {
        additionalInfoProgressBar?.progress = payload.progressOfSuccess
        additionalInfoText?.visibility = View.VISIBLE
        additionalInfoProgressBar?.visibility = View.VISIBLE
    }

    private fun runDelayed() {
        // Handler() binds to the calling thread's Looper. The observer runs on the main thread, so
        // FadeOutAnimationTask also runs there after 300 ms.
        Handler().postDelayed(FadeOutAnimationTask(this@AuthenticationBasicFragment), 300)
    }

    /**
     * Restores alpha to 1 because hideAdditionalInfoView may have left it at 0.
     */
    private fun showAdditionalInfo(resId: Int) {
        additionalInfoText?.visibility = View.VISIBLE
        additionalInfoText?.alpha = 1f
        additionalInfoText?.text = resources.getString(resId)
    }

    private fun showAdditionalInfoView() {
        additionalInfoText?.visibility = View.VISIBLE
        additionalInfoText?.alpha = 1f
    }

    private fun hideAdditionalInfoView() {
        additionalInfoText?.visibility = View.INVISIBLE
        additionalInfoText?.alpha = 0f
    }

    /**
     * Each of front, back and face gets the success icon only when its flag is exactly true; false
     * or null gives the error icon. Its progress bar is hidden either way. Example: front=true,
     * back=null, face=false gives success, error, error.
     */
    private fun updateSpinnerStates(
        result: AuthenticationResultResponseInternal,
    ) {

        val retakeStates = result.retakeSteps

        if (retakeStates.front == true) {
            if (frontProgressBar?.visibility == View.VISIBLE) {
                frontProgressBar?.visibility = View.INVISIBLE
            }
            frontSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_success_spinner_state)
        } else {
            if (frontProgressBar?.visibility == View.VISIBLE) {
                frontProgressBar?.visibility = View.INVISIBLE
            }
            frontSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
        }
        if (retakeStates.back == true) {
            if (backProgressBar?.visibility == View.VISIBLE) {
                backProgressBar?.visibility = View.INVISIBLE
            }
            backSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_success_spinner_state)
        } else {
            if (backProgressBar?.visibility == View.VISIBLE) {
                backProgressBar?.visibility = View.INVISIBLE
            }
            backSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
        }
        if (retakeStates.face == true) {
            if (faceProgressBar?.visibility == View.VISIBLE) {
                faceProgressBar?.visibility = View.INVISIBLE
            }
            faceSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_success_spinner_state)
        } else {
            if (faceProgressBar?.visibility == View.VISIBLE) {
                faceProgressBar?.visibility = View.INVISIBLE
            }
            faceSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
        }
    }


    /**
     * Only FINISHED acts. The result is stored for the callback, and then the back action resolver
     * runs.
     */
    private fun handleProcessingStatus(
        result: AuthenticationResultResponseInternal,
        processingStatus: GallazaProcessingStatus
    ) {
        when (processingStatus) {
            GallazaProcessingStatus.FINISHED -> {
                finished = true
                mainViewModel().storeIdentificationCallbackStatus.store(result)
                mainViewModel().diProvider.backActionResolver.execute()
            }
            else -> {
            }
        }
    }


    /**
     * identificationStatus is compared with each enum's status string. A null or unknown value
     * falls through to the server-error path.
     */
    private fun handleResult(
        result: AuthenticationResultResponseInternal,
        results: GallazaIdentificationResultsSettings,
        subtitleSettings: GallazaResultsSubtitleUISettings
    ) {

        when (result.identificationStatus) {
            GallazaIdentificationStatus.APPROVED.status -> {
                handleApproved(subtitleSettings, result)
            }
            GallazaIdentificationStatus.DENIED.status -> {
                handleDenied(subtitleSettings, result)
            }
            GallazaIdentificationStatus.SUSPECTED.status -> {
                handleSuspected(subtitleSettings, result)
            }
            GallazaIdentificationStatus.REVIEWING.status -> {
                handleReviewing(subtitleSettings, result)
            }
            else -> {
                handleServerError(subtitleSettings, result)
            }
        }
    }


    /**
     * Only opens the dialog. The result goes to ResultDialogClickListener and is not forwarded
     * here.
     */
    private fun handleReviewing(
        subtitleSettings: GallazaResultsSubtitleUISettings,
        result: AuthenticationResultResponseInternal
    ) {
        showManualReviewDialog(result)
    }

    /**
     * Clears the callback status that handleProcessingStatus just stored. The server error is
     * always reported to the main view model, whether or not the error view is shown.
     */
    private fun handleServerError(
        subtitleSettings: GallazaResultsSubtitleUISettings,
        result: AuthenticationResultResponseInternal
    ) {
        mainViewModel().storeIdentificationCallbackStatus.reset()
        if (resultsSettings.isErrorResultsViewVisible) {

            showErrorState(null)
            updateSubtitle(
                Status.ERROR,
                subtitleSettings
            )
        }


        mainViewModel().showError(
            GallazaError(
                GallazaErrorResponse(
                    ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER,
                    ErrorsHelper.getErrorMessageFromIdentifier(
                        activity,
                        ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
                    )
                )
            )
        )

    }

    /**
     * Returns without a dialog when the fragment is detached. getButton returns a button only once
     * the dialog has been shown, which is why the colour is set after show(). setCancelable(false)
     * leaves the positive button as the only way to close the dialog.
     */
    private fun showManualReviewDialog(result: AuthenticationResultResponseInternal) {
        val activity = activity
        if (activity == null) {
            return
        }
        val alertDialogBuilder =
            AlertDialog.Builder(activity, R.style.GallazaStyleAlertDialog)
        alertDialogBuilder.apply {
            setTitle(activity.resources.getString(R.string.gallaza_alert_title_manual_reviewing_information))
            setMessage(activity.resources.getString(R.string.gallaza_alert_message_manual_reviewing_information))
            setPositiveButton(
                activity.resources.getString(R.string.gallaza_alert_positive_button_manual_reviewing_information),
                ResultDialogClickListener(
                    this@AuthenticationBasicFragment,
                    result
                )
            )
        }
        dialog = alertDialogBuilder.create()
        dialog?.show()
        dialog?.setCancelable(false)
        val alertButton: Button? = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        alertButton?.setTextColor(
            resources.getColor(R.color.gallazaColorAccent)
        )
    }

    /**
     * Unlike denied, there is no prepareResults here. showErrorState sets all three spinners to
     * error instead, and the result is always forwarded.
     */
    private fun handleSuspected(
        subtitleSettings: GallazaResultsSubtitleUISettings,
        result: AuthenticationResultResponseInternal
    ) {
        if (resultsSettings.isErrorResultsViewVisible) {
            showErrorState(null)
            updateSubtitle(
                Status.ERROR,
                subtitleSettings
            )
        }
        mainViewModel().setAuthenticationResult(result)
    }

    /**
     * A custom locale wins over the device language. Example: device en with customLocale lt uses
     * lt, and with customLocale null uses en.
     */
    private fun showErrorMessage(
        errorMessage: ErrorMessage,
        result: AuthenticationResultResponseInternal
    ) {
        var locale = Locale.getDefault()
        var language = locale.language
        val definedLanguage =
            mainViewModel().gallazaSettings.customLocale ?: language
        showError(
            LocalizedErrorMessages.getLocalizedMessage(
                definedLanguage,
                errorMessage
            ), result
        )
    }


    /**
     * With the retry view off, the result is forwarded. With it on, the error view off and no
     * attempts left, errorMessage is replaced in place by the too-many-attempts message and
     * forwarded. Otherwise a non-null errorMessage is shown with the error subtitle, and a null
     * one leaves only the updated spinners.
     */
    private fun handleDenied(
        subtitleSettings: GallazaResultsSubtitleUISettings,
        result: AuthenticationResultResponseInternal
    ) {
        prepareResults(result)
        if (resultsSettings.isRetryErrorResultsViewVisible) {
            if (!resultsSettings.isErrorResultsViewVisible && !reviewViewModel.hasAttemptsLeft(result)) {
                result.errorMessage = LocalizedErrorMessages.createTooManyAttemptsMessage()
                mainViewModel().setAuthenticationResult(
                    result
                )
                return
            }
            val errorMessage = result.errorMessage
            if (errorMessage != null) {
                updateSubtitle(
                    Status.ERROR,
                    subtitleSettings
                )
                showErrorMessage(
                    errorMessage,
                    result
                )
            }
        } else {
            mainViewModel().setAuthenticationResult(result)
        }
    }

    /**
     * Hides the horizontal bar and the info text before setting the final spinner icons.
     */
    private fun prepareResults(
        result: AuthenticationResultResponseInternal
    ) {
        horizontalProgressBar?.visibility = View.INVISIBLE
        additionalInfoText?.visibility = View.INVISIBLE
        updateSpinnerStates(result)
    }

    /**
     * Both branches call setAuthenticationResult exactly once: directly, or inside showSuccess.
     */
    private fun handleApproved(
        subtitleSettings: GallazaResultsSubtitleUISettings,
        result: AuthenticationResultResponseInternal
    ) {
        prepareResults(result)
        if (resultsSettings.isSuccessResultsViewVisible) {
            updateSubtitle(
                Status.SUCCESS,
                subtitleSettings
            )
            showSuccess(result)
        } else {
            mainViewModel().setAuthenticationResult(result)
        }
    }

    /**
     * Membership test by Step string, so order and extra steps do not matter. [BACK, FACE, FRONT,
     * LIVENESS] is true; [FRONT, FACE] is false.
     */
    private fun hasAllRequiredSteps(steps: List<String?>): Boolean {
        return steps.contains(Step.FACE.toString()) && steps.contains(Step.FRONT.toString()) && steps.contains(
            Step.BACK.toString()
        )
    }

    private fun handleDocumentCapture() {
        val result = reviewViewModel.resultsStep
        val results = when (result) {
            is ResultAvailableStep -> result.results
            is ResultDefaultStep -> result.results
        }
    }

    /**
     * Unlike updateSpinnerStates, a null flag leaves that spinner unchanged. Each change also
     * needs the matching userDetails check to be true, and a null userDetails changes nothing.
     * Example: face=true with shouldShowSuccessSpinner false keeps the face bar spinning.
     */
    private fun updateRetakeSpinners(result: AuthenticationResultResponseInternal) {

        val retakes = result.retakeSteps
        if (retakes.front != null) {
            if (retakes.front == false) {
                if (reviewViewModel.userDetails?.shouldShowErrorSpinner() == true) {
                    frontProgressBar?.visibility = View.INVISIBLE
                    frontSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
                }
            }
        }
        if (retakes.front != null) {
            if (retakes.front == true) {
                if (reviewViewModel.userDetails?.shouldShowSuccessSpinner() == true) {
                    frontProgressBar?.visibility = View.INVISIBLE
                    frontSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_success_spinner_state)
                }
            }
        }

        if (retakes.face != null) {
            if (retakes.face == false) {
                if (reviewViewModel.userDetails?.shouldShowErrorSpinner() == true) {
                    faceProgressBar?.visibility = View.INVISIBLE
                    faceSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
                }
            }
        }

        if (retakes.face != null) {
            if (retakes.face == true) {
                if (reviewViewModel.userDetails?.shouldShowSuccessSpinner() == true) {
                    faceProgressBar?.visibility = View.INVISIBLE
                    faceSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_success_spinner_state)
                }
            }
        }
        if (retakes.back != null) {
            if (retakes.back == false) {
                if (reviewViewModel.userDetails?.shouldShowErrorSpinner() == true) {
                    backProgressBar?.visibility =
                        View.INVISIBLE
                    backSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
                }
            }
        }

        if (retakes.back != null) {
            if (retakes.back == true) {
                if (reviewViewModel.userDetails?.shouldShowSuccessSpinner() == true) {
                    backProgressBar?.visibility =
                        View.INVISIBLE
                    backSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_success_spinner_state)
                }
            }
        }
    }

    /**
     * Statuses other than LOADING, SUCCESS and ERROR are ignored. Visible wins. Otherwise GONE is
     * used if visibilitySetAsGone is set, else INVISIBLE if visibilitySetAsInvisible is set. With
     * neither flag set, the subtitle keeps its current visibility.
     */
    private fun updateSubtitle(status: Status, subtitleSettings: GallazaResultsSubtitleUISettings) {
        if (status == Status.LOADING || status == Status.SUCCESS || status == Status.ERROR) {
            subtitleText?.text = when (status) {
                Status.LOADING -> subtitleSettings.loadingSubtitle
                Status.SUCCESS -> subtitleSettings.successSubtitle
                else -> subtitleSettings.errorSubtitle
            }
            val visible: Boolean = when (status) {
                Status.LOADING -> subtitleSettings.isVisibleOnLoading
                Status.SUCCESS -> subtitleSettings.isVisibleOnSuccess
                else -> subtitleSettings.isVisibleOnError
            }
            if (visible) {
                subtitleText?.visibility = View.VISIBLE
            } else if (subtitleSettings.visibilitySetAsGone) {
                subtitleText?.visibility = View.GONE
            } else if (subtitleSettings.visibilitySetAsInvisible) {
                subtitleText?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The custom spinner image is loaded only when both the view and the setting exist. Any
     * exception from Glide is printed and loading continues. Every LOADING emission shows all
     * three progress bars again.
     */
    private fun showLoading() {
        if (customLoadingSpinner != null) {
            if (settings.customResultsViewSpinner != null) {
                try {
                    Glide.with(activity!!).load(settings.customResultsViewSpinner)
                        .into(
                            customLoadingSpinner!!
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        backProgressBar?.visibility = View.VISIBLE
        frontProgressBar?.visibility = View.VISIBLE
        faceProgressBar?.visibility = View.VISIBLE
    }

    /**
     * The result is forwarded before the title changes. The custom success image is applied only
     * when both custom views exist in the layout.
     */
    private fun showSuccess(result: AuthenticationResultResponseInternal) {
        mainViewModel().setAuthenticationResult(result)
        titleText?.text = resources.getString(
            R.string.gallaza_identification_results_title_identification_status_success
        )

        if (customResultsImage != null && customLoadingSpinner != null) {
            customLoadingSpinner?.visibility = View.GONE
            customResultsImage?.setBackgroundDrawable(
            ContextCompat.getDrawable(activity!!,
            R.drawable.gallaza_ic_identification_results_custom_success_spinner_state)
            )
        }
    }

    /**
     * Three outcomes. With retrying off, the result is forwarded. With no attempts left, a
     * too-many-attempts error is sent, but only while an activity is attached. Otherwise the retry
     * goes either to retryListener or to the zoom ID check flow of GallazaMainActivity.
     */
    private fun handleRetry(result: AuthenticationResultResponseInternal) {
        if (!resultsSettings.isRetryingIdentificationAvailable) {
            mainViewModel().setAuthenticationResult(result)
            return
        }
        if (!reviewViewModel.hasAttemptsLeft(result)) {
            activity?.let {
                mainViewModel().showError(
                    GallazaError(
                        GallazaErrorResponse(
                            ErrorsHelper.TOO_MANY_REATTEMPTS_IDENTIFIER,
                            ErrorsHelper.getErrorMessageFromIdentifier(
                                it,
                                ErrorsHelper.TOO_MANY_REATTEMPTS_IDENTIFIER
                            )
                        ), false
                    )
                )
            }
        } else {
            reviewViewModel.userDetails!!.let {
                if (!it.isZoomIdCheckEnabled()) {
                    retryListener?.onRetryRequested(true)
                } else {
                    (activity as GallazaMainActivity).startZoomIdCheckFlow(
                        ZoomIdCheckInitializationParentVC.IdentificationResults
                    )
                }
            }
        }
    }

    /**
     * Reached only from the denied path. Unlike showErrorState, it shows the close button with the
     * proceed title and keeps the spinner icons.
     */
    private fun showError(message: String?, result: AuthenticationResultResponseInternal) {
        additionalInfoText?.visibility = View.INVISIBLE
        customResultsImage?.setImageDrawable(
            ContextCompat.getDrawable(activity!!,
            R.drawable.gallaza_ic_identification_results_custom_error_spinner_state)
        )
        customLoadingSpinner?.visibility = View.GONE
        closeButton?.visibility = View.VISIBLE
        closeButton?.text =
            resources.getString(R.string.gallaza_identification_results_proceed_button_title)
        titleText?.text = resources.getString(
            R.string.gallaza_identification_results_title_identification_status_error
        )
        descriptionText?.visibility = View.VISIBLE
        descriptionText?.alpha = 1f
        descriptionText?.text = message
        additionalInfoProgressBar?.visibility = View.GONE
        // The lambda captures this result. Each call replaces the previous click listener.
        closeButton?.setOnClickListener { handleRetry(result) }
    }

    private fun hideSpinners() {
        backProgressBar?.visibility = View.INVISIBLE
        frontProgressBar?.visibility = View.INVISIBLE
        faceProgressBar?.visibility = View.INVISIBLE
    }

    private fun setErrorSpinners() {
        faceSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
        backSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
        frontSpinnerView?.setImageResource(R.drawable.gallaza_ic_identification_results_error_spinner_state)
    }

    /**
     * Used for SDK errors and for suspected or server-error results. A null errorMessage leaves
     * the description empty, because TextView shows null as empty text.
     */
    private fun showErrorState(errorMessage: String?) {
        hideAdditionalInfoView()
        customResultsImage?.setImageDrawable(
            ContextCompat.getDrawable(activity!!,
            R.drawable.gallaza_ic_identification_results_custom_error_spinner_state)
        )
        setErrorSpinners()
        customLoadingSpinner?.visibility = View.GONE
        hideSpinners()
        closeButton?.visibility = View.INVISIBLE
        horizontalProgressBar?.visibility = View.INVISIBLE
        titleText?.text = resources.getString(R.string.gallaza_identification_results_title_identification_status_error)
        descriptionText?.visibility = View.VISIBLE
        descriptionText?.alpha = 1f
        descriptionText?.text = errorMessage
        additionalInfoProgressBar?.visibility = View.GONE
    }
}
