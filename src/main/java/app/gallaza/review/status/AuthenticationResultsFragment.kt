/*
 * Shows the outcome of an identity check as a list of per-step rows and routes the user once the
 * server's answer arrives. Three LiveData sources feed it. Upload progress changes the title. The
 * authentication result recolors rows and picks a route by identification status. Errors from the
 * shared view model paint every row red. The finished flag links them: once a final result or an
 * error has arrived, progress updates stop touching the title. Row state lives in
 * resultStepViewModels, which applyStepState edits in place before ResultsStepAdapter redraws, and
 * delayed handler posts scroll the list after layout.
 */
package app.gallaza.review.status

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.networking.Status
import com.gallazaSdk.R
import com.gallaza.idenfysdk.core.networking.Resource
import app.callback.ResultCallback
import app.identification.mapping.ProcessingStatusResolver
import app.identification.results.adapter.ResultsStepAdapter
import app.identification.results.state.IdentificationResultsStepUIViewModel
import app.identification.results.state.IdentificationResultsUIViewModel
import app.identification.results.steps.ResultAvailableStep
import app.identification.results.steps.ResultDefaultStep
import app.identification.results.support.LocalizedErrorMessages
import app.identification.results.support.TextChangeAnimator
import app.identification.results.support.animateVisible
import app.identification.viewmodel.IdentificationViewModel
import java.util.Locale

/**
 * Displays the final authentication results screen and routes the user based on
 * the identification result (next step, retry, continue or error).
 */
class AuthenticationResultsFragment : ReviewHostFragment() {

    /**
     * Kept so that openManualResults can dismiss the manual-review dialog; it stays null until
     * showManualReviewDialog builds one.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Hidden in bindViews and made visible only by showContinueButton; showErrorState sets it
     * INVISIBLE.
     */
    private lateinit var retakeButton: Button
    private lateinit var backButton: ImageView
    private lateinit var resultsTitle: TextView
    private lateinit var resultsDescription: TextView
    private lateinit var resultsRecyclerView: RecyclerView
    /**
     * Overlay that is visible only while the list can still scroll down; see setupScrollListener.
     */
    private lateinit var resultsRecyclerViewMask: ImageView
    /**
     * Built in onActivityCreated from resultStepViewModels; row edits reach the screen only after
     * updateSteps or notifyDataSetChanged.
     */
    private lateinit var resultsAdapter: ResultsStepAdapter

    /**
     * Set true on a FINISHED result or on any error; once true, upload-progress states no longer
     * change the title, and nothing here sets it back to false.
     */
    private var finished: Boolean = false

    /**
     * Null until a response carries a face verdict; the utility bill rows copy this verdict, and
     * it is kept between responses.
     */
    private var faceSucceeded: Boolean? = null

    /**
     * Taken from the shared view model in onCreate; when it is null, lifecycle and button events
     * are not reported.
     */
    private var loggingCallback: ResultCallback? = null

    /**
     * Set in onAttach when the context implements HostCallbacks, and cleared in both onStop and
     * onDetach.
     */
    private var hostCallbacks: HostCallbacks? = null
    /**
     * Set in onAttach when the context implements ResultsListener; when it is null,
     * handleManualResults does nothing on its path without ID check.
     */
    private var resultsListener: ResultsListener? = null
    /**
     * Rows shown by the adapter, loaded from reviewViewModel.resultsStep; every state change edits
     * these objects in place.
     */
    private lateinit var resultStepViewModels: List<IdentificationResultsStepUIViewModel>

    /**
     * Routes each settled authentication response. A FINISHED status stores the result and
     * branches on identification status; any other status only recolors rows from the retake
     * flags.
     */
    private val authenticationResultObserver = object : Observer<Resource<AuthenticationResultResponseInternal>> {
        override fun onChanged(response: Resource<AuthenticationResultResponseInternal>?) {
            // Null and loading emissions carry no result, so they are skipped without touching the
            // rows.
            if (response == null || response.status == Status.LOADING) {
                return
            }
            // Any non-success response is dropped with no change on screen.
            if (!response.status.equals(Status.SUCCESS)) {
                return
            }
            response.data ?: return
            // The raw status from the response is mapped to a GallazaProcessingStatus so it can be
            // compared with FINISHED and NOT_STARTED.
            val processingStatus = ProcessingStatusResolver.findByStatus(response.data.processingStatus)

            if (processingStatus.equals(GallazaProcessingStatus.FINISHED)) {
                // markFinished runs first, so finished is already true and the result is stored
                // before any route below navigates or opens a dialog.
                markFinished(response.data!!, GallazaProcessingStatus.FINISHED)
                handleIdentificationStatus(response.data)
            } else {
                // Any status other than FINISHED, such as NOT_STARTED, recolors rows from the
                // retake flags without choosing a route.
                applyRetakeSteps(response.data, processingStatus)
            }
        }
    }
    /**
     * Handles errors published on the shared view model; setting finished first stops later
     * progress states from replacing the title.
     */
    private val errorObserver = object : Observer<GallazaError> {
        override fun onChanged(gallazaError: GallazaError?) {
            if (gallazaError == null)
                return

            finished = true
            // When handleErrorResponse returns true the error counts as dealt with, and the rows
            // and texts stay as they are.
            if (reviewViewModel.handleErrorResponse(gallazaError.gallazaErrorResponse)) {
                return
            }

            // Otherwise every row is set to ERROR, and the description shows the message looked up
            // by the error's identifier.
            showErrorState(ErrorsHelper.getErrorMessageFromIdentifier(requireContext(), gallazaError.gallazaErrorResponse.identifier))
        }
    }

    private fun checkGallazaSettings() {
        gallazaMainViewModel.gallazaSettings.gallazaUISettingsV2
    }

    /**
     * Must run before anything touches the views, since every view field is lateinit; both buttons
     * start hidden.
     */
    private fun bindViews(view: View) {
        backButton = view.findViewById(R.id.gallaza_imageview_common_back_button)
        resultsTitle = view.findViewById(R.id.gallaza_textview_identification_results_information_title)
        resultsRecyclerView = view.findViewById(R.id.gallaza_recyclerview_identification_results_steps)
        resultsRecyclerViewMask = view.findViewById(R.id.gallaza_imageview_identification_results_mask)
        retakeButton = view.findViewById(R.id.gallaza_button_identification_results_retake_identification)
        retakeButton.setVisibility(View.GONE)
        backButton.setVisibility(View.GONE)
        resultsDescription = view.findViewById(R.id.gallaza_textview_identification_results_information_description)
    }

    /**
     * Subscribes to authentication result and routes final state updates.
     */
    private fun observeAuthenticationResult() {
        reviewViewModel.getAuthenticationResultLiveData().observe(viewLifecycleOwner, authenticationResultObserver)
    }

    /**
     * Observes upload progress states and updates screen title accordingly.
     */
    private fun observeResultsState() {
        reviewViewModel.getResultsStateLiveData().observe(viewLifecycleOwner, object : Observer<IdentificationResultsState<IdentificationResultsUIViewModel?>> {
            override fun onChanged(state: IdentificationResultsState<IdentificationResultsUIViewModel?>?) {
                if (state == null)
                    return

                if (finished)
                    return

                // Only the first supported, uploaded entry in the dictionary's iteration order
                // sets the title; failed and unsupported entries are skipped. For example, if
                // FRONT is iterated first and has failed while BACK is uploaded, the title comes
                // from BACK's state.
                if (state is IdentificationResultsState.InProgress) {
                    for (key in state.payload.uploadedPhotosStatesDictionary.keys) {
                        val currentUploadedState = state.payload.uploadedPhotosStatesDictionary[key]
                        var supportedStep = false
                        when (key) {
                            // Keys are compared with toString() for most steps and with jsonName
                            // for SECOND_UTILITY_BILL; any other key leaves supportedStep false
                            // and is skipped.
                            Step.PASSPORT_COVER.toString(), Step.FRONT.toString(), Step.BACK.toString(), Step.FACE.toString(), Step.LIVENESS.toString(), Step.UTILITY_BILL.toString(), Step.SECOND_UTILITY_BILL.jsonName -> supportedStep = true
                        }

                        if (!supportedStep || currentUploadedState is IdentificationResultsUploadedPhotosState.Failed)
                            continue

                        if (currentUploadedState is IdentificationResultsUploadedPhotosState.Uploaded) {
                            setResultsTitle(currentUploadedState.getResId())
                            break
                        }
                    }
                } else if (state is IdentificationResultsState.UploadsFinished) {
                    // With every upload done and the result awaited, the title switches to the
                    // loading text.
                    setResultsTitle(R.string.gallaza_identification_results_identification_status_loading_title_v2)
                } else if (state is IdentificationResultsState.ResetState) {
                    return
                }
            }
        })
    }

    /**
     * Animates only when the text would actually change, so repeated emissions of the same state
     * cause no flicker.
     */
    private fun setResultsTitle(@StringRes newTitleResId: Int) {
        if (resultsTitle.getText() != resources.getString(newTitleResId)) {
            // The title fades out over 450 ms, and the single reverse repeat fades it back in, for
            // 900 ms in all.
            val animation: AlphaAnimation = AlphaAnimation(1.0f, 0.0f)
            animation.setDuration(450)
            animation.setRepeatCount(1)
            animation.setRepeatMode(Animation.REVERSE)

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    // The text swaps at the repeat, when the title is fully transparent, so the
                    // change is never seen mid-fade.
                    resultsTitle.setText(resources.getString(newTitleResId))
                }
            })

            resultsTitle.startAnimation(animation)
        }
    }

    private fun approvedStateOf(approved: Boolean?): IdentificationResultsStepStateEnum {
        // Only an explicit true maps to SUCCESS; both false and a missing flag count as ERROR.
        return if (java.lang.Boolean.TRUE == approved) IdentificationResultsStepStateEnum.SUCCESS else IdentificationResultsStepStateEnum.ERROR
    }

    /**
     * Colors rows for a final result. The front flag covers passport cover and front, back covers
     * back, and face covers face and both utility bills; any other step, such as LIVENESS, keeps
     * its state. With FINISHED, applyStepState may refuse a state, and the row then keeps its old
     * look.
     */
    private fun applyApprovedSteps(response: AuthenticationResultResponseInternal, processingStatus: GallazaProcessingStatus) {
        for (currentResultStepViewModel in resultStepViewModels) {
            when (currentResultStepViewModel.step) {
                Step.PASSPORT_COVER.name, Step.FRONT.name -> applyStepState(currentResultStepViewModel, approvedStateOf(response!!.retakeSteps.front), null, processingStatus)
                Step.BACK.name -> applyStepState(currentResultStepViewModel, approvedStateOf(response!!.retakeSteps.back), null, processingStatus)
                Step.FACE.name, Step.UTILITY_BILL.name, Step.SECOND_UTILITY_BILL.jsonName -> applyStepState(currentResultStepViewModel, approvedStateOf(response!!.retakeSteps.face), null, processingStatus)
            }

            // Dividers are then resynced to each row's current state, including rows whose new
            // state was refused; rows in neither SUCCESS nor ERROR keep their divider.
            if (currentResultStepViewModel.stepState == IdentificationResultsStepStateEnum.SUCCESS) {
                currentResultStepViewModel.stepDividerRes = R.drawable.gallaza_ic_results_view_step_divider_status_success_v2
            } else if (currentResultStepViewModel.stepState == IdentificationResultsStepStateEnum.ERROR) {
                currentResultStepViewModel.stepDividerRes = R.drawable.gallaza_ic_results_view_step_divider_status_error_v2
            }
        }

        resultsAdapter.updateSteps(resultStepViewModels, true)
        resultsAdapter.notifyDataSetChanged()

        // The 200 ms delay lets the list lay out the redrawn rows before scrolling to the end,
        // since scrollToPosition measures the first child.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                scrollToPosition(null)
            }
        }, 200)
    }

    /**
     * Acts only on FINISHED: it stores the response for the identification callback and runs the
     * back action resolver. handleServerError may later clear this stored status.
     */
    private fun markFinished(response: AuthenticationResultResponseInternal, processingStatus: GallazaProcessingStatus) {
        if (processingStatus.equals(GallazaProcessingStatus.FINISHED)) {
            finished = true
            gallazaMainViewModel.storeIdentificationCallbackStatus.store(response)
            gallazaMainViewModel.diProvider.backActionResolver.execute()
        }
    }

    /**
     * Matches the response's status string against the known statuses; any other value, including
     * null, goes to handleServerError.
     */
    private fun handleIdentificationStatus(response: AuthenticationResultResponseInternal) {
        when (response.identificationStatus) {
            GallazaIdentificationStatus.APPROVED.status -> handleApproved(response)
            GallazaIdentificationStatus.DENIED.status -> handleDenied(response)
            GallazaIdentificationStatus.SUSPECTED.status -> handleSuspected(response)
            GallazaIdentificationStatus.REVIEWING.status -> handleReviewing(response)
            else -> handleServerError(response)
        }
    }

    private fun showManualReviewDialog(response: AuthenticationResultResponseInternal) {
        // Without an attached activity no dialog is built, and the review route ends here.
        val fragmentActivity: FragmentActivity = activity ?: return

        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(fragmentActivity, R.style.GallazaStyleAlertDialog)
        alertDialogBuilder.setTitle(fragmentActivity.getResources().getString(R.string.gallaza_alert_title_manual_reviewing_information))
        alertDialogBuilder.setMessage(fragmentActivity.getResources().getString(R.string.gallaza_alert_message_manual_reviewing_information))
        // The only button hands the response to ManualResultsClickListener.
        alertDialogBuilder.setPositiveButton(fragmentActivity.getResources().getString(R.string.gallaza_alert_positive_button_manual_reviewing_information), ManualResultsClickListener(this, response))

        alertDialog = alertDialogBuilder.create()
        alertDialog!!.show()

        // Set non-cancelable, so pressing the button is the only way to leave the dialog.
        alertDialog!!.setCancelable(false)

        // The button is fetched after show(), since AlertDialog creates its buttons then; the safe
        // call covers a missing button.
        val btnPositive: Button? = alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
        btnPositive?.setTextColor(resources.getColor(R.color.gallazaDefaultAlertDialogPositiveButtonColor))
    }

    private fun observeErrors() {
        gallazaMainViewModel.gallazaErrorLiveData.observe(viewLifecycleOwner, errorObserver)
    }

    /**
     * Recolors rows for an unfinished result from the per-side retake flags; a null flag leaves
     * that row untouched. A row scrolls into view only when its state actually changes, and
     * utility bills follow the face verdict kept in faceSucceeded.
     */
    private fun applyRetakeSteps(response: AuthenticationResultResponseInternal?,
                                 processingStatus: GallazaProcessingStatus) {
        for (currentResultStepViewModel in resultStepViewModels) {
            when (currentResultStepViewModel.step) {
                // The passport cover row is marked SUCCESS on every pass, whatever the flags say.
                Step.PASSPORT_COVER.name -> {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.SUCCESS) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.SUCCESS, null, processingStatus)
                }
                Step.FRONT.name -> if (response!!.retakeSteps.front != null && response.retakeSteps.front!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.SUCCESS) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    // Passing index - 1 also colors the row before front. With passport cover at 1
                    // and front at 2, both turn SUCCESS; applyStepState skips this when front is
                    // the first row.
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.SUCCESS, resultStepViewModels.indexOf(currentResultStepViewModel) - 1, processingStatus)
                } else if (response.retakeSteps.front != null && !response.retakeSteps.front!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.ERROR) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.ERROR, resultStepViewModels.indexOf(currentResultStepViewModel) - 1, processingStatus)
                }
                Step.BACK.name -> if (response!!.retakeSteps.back != null && response.retakeSteps.back!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.SUCCESS) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.SUCCESS, null, processingStatus)
                } else if (response.retakeSteps.back != null && !response.retakeSteps.back!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.ERROR) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.ERROR, null, processingStatus)
                }
                Step.FACE.name -> if (response!!.retakeSteps.face != null && response.retakeSteps.face!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.SUCCESS) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    // Recorded before later rows are reached, so bill rows after face in the list
                    // follow this verdict within the same pass.
                    faceSucceeded = true
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.SUCCESS, null, processingStatus)
                } else if (response.retakeSteps.face != null && !response.retakeSteps.face!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.ERROR) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    faceSucceeded = false
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.ERROR, null, processingStatus)
                }
                // With no face verdict yet, both bill rows stay as they are.
                Step.UTILITY_BILL.name, Step.SECOND_UTILITY_BILL.jsonName -> if (faceSucceeded != null && faceSucceeded!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.SUCCESS) {
                        scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.SUCCESS, null, processingStatus)
                } else if (faceSucceeded != null && !faceSucceeded!!) {
                    if (currentResultStepViewModel.stepState != IdentificationResultsStepStateEnum.ERROR) {
                    scrollToStepIfNeeded(currentResultStepViewModel, processingStatus)
                    }
                    applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.ERROR, null, processingStatus)
                }
            }

            // Runs inside the loop, so the adapter receives the list once per row, and no
            // notifyDataSetChanged follows here.
            resultsAdapter.updateSteps(resultStepViewModels, false)
        }
    }

    /**
     * For LOADING and ERROR, the answer depends on user details and on retake or retry being
     * available. When userDetails is null, the retake or retry check decides on its own. SUCCESS
     * is always allowed.
     */
    private fun isStepStateAllowed(state: IdentificationResultsStepStateEnum): Boolean {
        // Example: if userDetails is present and shouldShowErrorSpinner() is false, ERROR is
        // always rejected. If userDetails is null, ERROR is rejected when
        // isDocumentRetakeAllowed() returns true and allowed when it returns false or null.
        return when (state) {
            IdentificationResultsStepStateEnum.LOADING ->
                if (reviewViewModel.userDetails == null || reviewViewModel.userDetails!!.shouldShowSuccessSpinner()) reviewViewModel.hasPendingRetake() != (true) else true
            IdentificationResultsStepStateEnum.SUCCESS ->
                true
            IdentificationResultsStepStateEnum.ERROR ->
                if (reviewViewModel.userDetails == null || reviewViewModel.userDetails!!.shouldShowErrorSpinner()) reviewViewModel.isDocumentRetakeAllowed() != (true) else false
        }
    }

    /**
     * Sets a step's spinner, divider and state. When the result is FINISHED or NOT_STARTED, a
     * state that isStepStateAllowed rejects is dropped and the step keeps its current look. Only
     * SUCCESS and ERROR change anything; LOADING leaves the step as it is.
     */
    private fun applyStepState(step: IdentificationResultsStepUIViewModel?,
                               state: IdentificationResultsStepStateEnum,
                               nextStepIndex: Int?,
                               currentProcessingStatus: GallazaProcessingStatus?) {
        // Only final and not-started results are filtered; for any other status, every SUCCESS or
        // ERROR is applied.
        if (currentProcessingStatus == GallazaProcessingStatus.FINISHED || currentProcessingStatus == GallazaProcessingStatus.NOT_STARTED) {
            if (!isStepStateAllowed(state)) {
                return
            }
        }

        if (state == IdentificationResultsStepStateEnum.SUCCESS) {
            step!!.stepImageRes = R.drawable.gallaza_ic_results_view_step_spinner_status_success_v2
            step.stepDividerRes = R.drawable.gallaza_ic_results_view_step_divider_status_success_v2
            step.stepState = IdentificationResultsStepStateEnum.SUCCESS
            // The indexOf check keeps the first row from touching another row, so a front row at
            // index 0 never looks up index -1.
            if (nextStepIndex != null && resultStepViewModels.indexOf(step) != 0) {
                resultStepViewModels.get(nextStepIndex).stepImageRes = R.drawable.gallaza_ic_results_view_step_spinner_status_success_v2
                resultStepViewModels.get(nextStepIndex).stepState = IdentificationResultsStepStateEnum.SUCCESS
            }
        } else if (state == IdentificationResultsStepStateEnum.ERROR) {
            step!!.stepImageRes = R.drawable.gallaza_ic_results_view_step_spinner_status_error_v2
            step.stepDividerRes = R.drawable.gallaza_ic_results_view_step_divider_status_error_v2
            step.stepState = IdentificationResultsStepStateEnum.ERROR
            if (nextStepIndex != null && resultStepViewModels.indexOf(step) != 0) {
                resultStepViewModels[nextStepIndex].stepImageRes = R.drawable.gallaza_ic_results_view_step_spinner_status_error_v2
                resultStepViewModels[nextStepIndex].stepState = IdentificationResultsStepStateEnum.ERROR
            }
        }
    }

    /**
     * The when has no else branch, so ResultDefaultStep and ResultAvailableStep must cover every
     * resultsStep value; both expose their rows as results.
     */
    private fun loadSteps() {
        resultStepViewModels =  when (val resultsStep = reviewViewModel.resultsStep) {
            is ResultDefaultStep -> resultsStep.results
            is ResultAvailableStep -> resultsStep.results
        }
    }

    /**
     * With a retake available, the result goes back to the main view model with no row changes.
     * Otherwise a pending retake opens the next authentication. Only when neither applies are rows
     * colored and the result posted.
     */
    private fun handleApproved(response: AuthenticationResultResponseInternal) {
        if (reviewViewModel.isRetakeAvailable()) {
            gallazaMainViewModel.setAuthenticationResult(response)
            return
        }

        if (reviewViewModel.hasPendingRetake()) {
            showNextAuthentication()
            return
        }

        applyApprovedSteps(response, GallazaProcessingStatus.FINISHED)
        postResultDelayed(response)
    }

    private fun handleDenied(response: AuthenticationResultResponseInternal) {
        // When a retake is available but this response allows none, the result is handed to the
        // main view model; if a document retake is allowed, the next authentication opens instead.
        if (reviewViewModel.isRetakeAvailable() && !reviewViewModel.isRetakeAllowed(response)) {
            gallazaMainViewModel.setAuthenticationResult(response)
            return
        }

        if (reviewViewModel.isDocumentRetakeAllowed(response)) {
            showNextAuthentication()
            return
        }

        // Otherwise rows are colored, and a server message, when present, becomes the description
        // under a continue button; without one, only the rows change.
        applyApprovedSteps(response, GallazaProcessingStatus.FINISHED)
        response.errorMessage?.let { message -> showErrorMessage(message, response)}
    }

    /**
     * Every row is set to ERROR with an empty description before the result is handed on.
     */
    private fun handleSuspected(response: AuthenticationResultResponseInternal) {
        showErrorState(null)
        gallazaMainViewModel.setAuthenticationResult(response)
    }

    /**
     * Nothing else changes on screen; the flow continues only through the dialog's button.
     */
    private fun handleReviewing(response: AuthenticationResultResponseInternal) {
        showManualReviewDialog(response)
    }

    /**
     * With a retake available, the result is handed on as it is. Otherwise the status stored by
     * markFinished is cleared, every row is set to ERROR, and a server error is raised with its
     * localized message.
     */
    private fun handleServerError(response: AuthenticationResultResponseInternal) {
        if (reviewViewModel.isRetakeAvailable()) {
            gallazaMainViewModel.setAuthenticationResult(response)
            return
        }

        gallazaMainViewModel.storeIdentificationCallbackStatus.clear()
        showErrorState(null)
        gallazaMainViewModel.showError(
            GallazaError(
                GallazaErrorResponse(
                    ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER,
                    ErrorsHelper.getErrorMessageFromIdentifier(
                        activity, ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
                    )
                )
            )
        )
    }

    /**
     * Handler() binds to the calling thread's looper, which is the main thread for LiveData
     * observers; ResultPostTask receives this fragment and the response after 900 ms.
     */
    private fun postResultDelayed(response: AuthenticationResultResponseInternal) {
        Handler().postDelayed(ResultPostTask(this, response), 900)
    }

    /**
     * Turns the error screen into a continue screen: the adapter is marked complete, the button
     * fades in, and the title and description fade to the error text.
     */
    private fun showContinueButton(message: String, response: AuthenticationResultResponseInternal) {
        val retakeFollowup: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // When a logging callback exists, the press is logged with the settings token
                // before routing.
                if (loggingCallback != null) {
                    loggingCallback!!.onResult(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "continueButtonPressed", gallazaMainViewModel.gallazaSettings.token)
                }
                handleManualResults(response)
            }
        }

        // When no retake is allowed the button reads continue; otherwise it keeps its current
        // text.
        if (!reviewViewModel.isRetakeAllowed(response)) {
            retakeButton.setText(getString(R.string.gallaza_identification_results_error_continue_button_title_v2))
        }

        resultsAdapter.markCompleted()
        retakeButton.setOnClickListener(retakeFollowup)
        retakeButton.animateVisible()
        TextChangeAnimator.setTextWithFade(resultsTitle, getString(R.string.gallaza_identification_results_identification_status_error_title_v2))
        TextChangeAnimator.setTextWithFade(resultsDescription, message)
    }

    private fun handleManualResults(response: AuthenticationResultResponseInternal?) {
        // With no retake left, a too-many-attempts error is raised, but only while an activity is
        // attached; otherwise nothing happens.
        if (!reviewViewModel.isRetakeAllowed(response!!)) {
            if (activity != null) {
                gallazaMainViewModel.showError(
                    GallazaError(
                        GallazaErrorResponse(
                            ErrorsHelper.TOO_MANY_REATTEMPTS_IDENTIFIER,
                            ErrorsHelper.getErrorMessageFromIdentifier(
                                activity!!, ErrorsHelper.TOO_MANY_REATTEMPTS_IDENTIFIER
                            )
                        ), false
                    )
                )
            }
        } else {
            // The retake path requires userDetails; a null value throws here.
            if (reviewViewModel.userDetails == null) throw NullPointerException()

            // With ID check enabled, the host activity, which must be a GallazaMainActivity,
            // starts that flow. Otherwise the listener is told a result was chosen, and without a
            // listener nothing happens.
            if (reviewViewModel.userDetails!!.isZoomIdCheckEnabled()) {
                (activity as GallazaMainActivity).startZoomIdCheckFlow(ZoomIdCheckInitializationParentVC.IdentificationResults)
            } else if (resultsListener != null) {
                resultsListener!!.onResultSelected(true)
            }
        }
    }

    /**
     * Passes FINISHED, so isStepStateAllowed can reject ERROR and leave rows unchanged. For
     * example, with userDetails present and shouldShowErrorSpinner() false, no row changes color.
     */
    private fun markAllStepsError() {
        for (currentResultStepViewModel in resultStepViewModels) {
            applyStepState(currentResultStepViewModel, IdentificationResultsStepStateEnum.ERROR, null, GallazaProcessingStatus.FINISHED)
        }

        resultsAdapter.updateSteps(resultStepViewModels, false)
        resultsAdapter.notifyDataSetChanged()

        Handler().postDelayed(object : Runnable {
            override fun run() {
                scrollToPosition(null)
            }
        }, 200)
    }

    private fun showErrorState(message: String?) {
        markAllStepsError()

        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        retakeButton.setVisibility(View.INVISIBLE)
        resultsTitle.setText(resources.getString(R.string.gallaza_identification_results_identification_status_error_title_v2))
        // A null message, as passed by handleSuspected and handleServerError, leaves the
        // description empty.
        resultsDescription.setText(message)
    }

    private fun showErrorMessage(errorMessage: ErrorMessage, response: AuthenticationResultResponseInternal) {
        // Locale.getDefault().language is the bare language code, such as "en"; a custom locale
        // from settings takes priority over it.
        val deviceLocale: String = Locale.getDefault().language
        val customLocale: String = gallazaMainViewModel.gallazaSettings.customLocale ?: deviceLocale
        showContinueButton(LocalizedErrorMessages.getLocalizedMessage(customLocale, errorMessage), response)
    }

    private fun setupScrollListener() {
        resultsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // canScrollVertically(1) stays true while rows remain below, so the mask shows
                // until the list reaches its end.
                if (recyclerView.canScrollVertically(1))
                    resultsRecyclerViewMask.setVisibility(View.VISIBLE)
                else
                    resultsRecyclerViewMask.setVisibility(View.GONE)
            }
        })
    }

    /**
     * Skipped for final and not-started results; for those, applyApprovedSteps and
     * markAllStepsError scroll to the end instead.
     */
    private fun scrollToStepIfNeeded(step: IdentificationResultsStepUIViewModel, processingStatus: GallazaProcessingStatus?) {
        if (processingStatus !== GallazaProcessingStatus.FINISHED
            && processingStatus !== GallazaProcessingStatus.NOT_STARTED
        ) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // The offset is the first child's height times the row's index, for example
                    // 120 px times 3 gives 360 px. smoothScrollBy moves relative to the current
                    // position. With no laid-out child the offset is null, and scrollToPosition
                    // falls back to the end.
                    val offset: Int? = resultsRecyclerView.getChildAt(0)?.getHeight()?.times(resultStepViewModels.indexOf(step))
                    scrollToPosition(offset)
                }
            }, 200)
        }
    }

    /**
     * With a null offset, the list scrolls by the first child's height times (size - 1). For
     * example, 5 steps of 100 px scroll 400 px, which reaches the last row. With neither an offset
     * nor a laid-out child, the list does not scroll. The list scrolls once.
     */
    private fun scrollToPosition(offset: Int?) {
        val visibleChild: View? = resultsRecyclerView.getChildAt(0)
        var fallbackOffset: Int? = null
        if (visibleChild != null) {
            fallbackOffset = visibleChild.getHeight() * (resultStepViewModels.size - 1)
        }

        // AccelerateInterpolator(1f) starts the scroll slowly and speeds it up toward the target.
        resultsRecyclerView.smoothScrollBy(
            0,
            offset ?: fallbackOffset ?: return,
            AccelerateInterpolator(1f)
        )
    }

    /**
     * Dismisses the manual-review dialog if one was shown, then opens the next authentication
     * screen.
     */
    fun openManualResults() {
        alertDialog?.dismiss()
        showNextAuthentication()
    }

    /**
     * The host activity must be a GallazaMainActivity; navigation goes through the activity's
     * fragment manager.
     */
    private fun showNextAuthentication() {
        (activity as GallazaMainActivity).mainFragmentNavigator.showAuthenticationNext(requireActivity().supportFragmentManager)
    }

    /**
     * Both callbacks are optional: a context that implements neither leaves them null.
     */
    override fun onAttach(context: Context) {
        if (context is HostCallbacks) {
            hostCallbacks = context
        }

        if (context is ResultsListener) {
            resultsListener = context
        }

        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enabled before super.onCreate so vector drawables from resources can load during
        // inflation.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so this fragment shares one view model instance with the
        // activity and its other fragments; an activity must be attached here.
        gallazaMainViewModel = ViewModelProviders.of(activity!!).get(IdentificationViewModel::class.java)
        loggingCallback = gallazaMainViewModel.loggingHandler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        checkGallazaSettings()
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val root = inflater.inflate(R.layout.gallaza_fragment_identification_resuts_fragment_v2, container, false)
        bindViews(root)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // loadSteps must come before the adapter is built below, since resultStepViewModels is
        // lateinit.
        loadSteps()
        // Observers bound to viewLifecycleOwner receive values only once the view is started, so
        // the adapter exists before any result arrives.
        observeAuthenticationResult()
        observeErrors()
        observeResultsState()

        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        resultsAdapter = ResultsStepAdapter(resultStepViewModels, context!!)
        resultsRecyclerView.setAdapter(resultsAdapter)
        resultsRecyclerView.setLayoutManager(layoutManager)
        // setWillNotDraw(false) lets the list's own drawing run.
        resultsRecyclerView.setWillNotDraw(false)
        setupScrollListener()
    }

    override fun onStart() {
        super.onStart()
        LoggingHelper.LogLifecycleInfo("onStartAuthenticationResultsV2")
    }

    override fun onResume() {
        super.onResume()
        LoggingHelper.LogLifecycleInfo("onResumeAuthenticationResultsV2")

        // Each resume is reported with the settings token when a logging callback exists.
        if (loggingCallback != null) {
            loggingCallback!!.onResult(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "onResume - identificationResults", gallazaMainViewModel.gallazaSettings.token)
        }
    }

    override fun onPause() {
        super.onPause()
        LoggingHelper.LogLifecycleInfo("onPauseAuthenticationResultsV2")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopAuthenticationResultsV2")
        // hostCallbacks is dropped here on stop and again in onDetach.
        hostCallbacks = null
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyIdentificationResultsFragmentV2")

        if (loggingCallback != null) {
            loggingCallback!!.onResult(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "onDestroy - identificationResults", gallazaMainViewModel.gallazaSettings.token)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Tells the shared view model that this fragment has detached.
        gallazaMainViewModel.setDetached(true)
        hostCallbacks = null
    }

    /**
     * Marker interface with no members; a host that implements it is stored in hostCallbacks.
     */
    interface HostCallbacks

    /**
     * Implemented by the host to learn that the user chose to continue after a failed result;
     * handleManualResults sends true.
     */
    interface ResultsListener {
        fun onResultSelected(value: Boolean?)
    }
}
