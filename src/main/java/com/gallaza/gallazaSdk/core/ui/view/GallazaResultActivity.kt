/*
 * Turns the view model's error, authentication-result and close-request LiveData events into this
 * activity's final outcome. observeResults sends each non-null event through a chain of checks:
 * face camera activity, a stored result, immediate redirect, the design V2 flag and results-view
 * visibility. That chain picks an immediate return or a delayed one posted on a Handler. Every
 * return then switches on the initialization method's case: 1 sets an Intent result with a result
 * code and finishes, and 2 clears the callback listeners. observeCloseAction shows a
 * non-cancelable dialog and calls exitFlow, which replays a stored authentication result or
 * reports a user exit.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.content.Intent
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.ExitCode
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallazaSdk.R
import app.session.state.SessionStatus
import app.identification.mapping.AuthenticationResultMapper
import app.identification.callbacks.delivery.ActivityResultDeliveryUseCase

open class GallazaResultActivity : LocaleAwareActivity() {

    companion object {
        /**
         * Delays in milliseconds for the delayed success and error returns. As companion fields
         * they are shared by every instance of this activity and its subclasses, so a change lasts
         * for later sessions in the same process.
         */
        private var successDelayMs = 1200
        private var errorDelayMs = 1000
    }

    /**
     * Holds the dialog from showCloseDialog so that onDestroy can cancel it; it stays null until a
     * close is requested.
     */
    private var dialog: AlertDialog? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * posted returns run on the main thread.
     */
    val successHandler = Handler()
    val errorHandler = Handler()
    private val resultMapper = AuthenticationResultMapper()
    // Read as getRouter(); the name router is IdentificationFlowActivity's fragment navigator.
    private val resultsRouter by lazy { ActivityResultDeliveryUseCase(this) }
    fun getRouter() = resultsRouter

    /**
     * Both observers are tied to this activity's lifecycle, so they deliver events only while it
     * is at least started, and null values are skipped. Each call adds new observers, so calling
     * it twice would handle every event twice.
     */
    fun observeResults() {
        gallazaMainViewModel.gallazaErrorLiveData.observe(this, Observer { gallazaEvent ->
            if (gallazaEvent != null) {
                LoggingHelper.logSDKCallbacks("onErrorEvent:${gallazaEvent.gallazaErrorResponse}")
                handleErrorEvent(gallazaEvent)
            }
        })

        gallazaMainViewModel.authenticationResultLiveData.observe(this, Observer { gallazaEvent ->
            if (gallazaEvent != null) {
                LoggingHelper.logSDKCallbacks("onSuccessEvent:${gallazaEvent.identificationStatus}")
                handleSuccessEvent(gallazaEvent)
            }
        })
    }

    /**
     * Only SessionStatus.CloseRequested triggers anything; every other step value is ignored here.
     */
    fun observeCloseAction() {
        gallazaMainViewModel.stepsLiveData.observe(this,
            Observer { events ->
                when (events) {
                    SessionStatus.CloseRequested -> {
                        showCloseDialog()
                    }
                    else -> {
                    }
                }
            }
        )
    }

    fun observeSessionEvents() {
        gallazaMainViewModel.gallazaErrorLiveData.observe(this, Observer<GallazaError> { })
    }

    fun exitFlow() {
        val method = gallazaMainViewModel.gallazaSettings.gallazaInitializationMethod

        when {
            // A case of 2 ends the session as a user exit; every other method either
            // replays a stored result or exits.
            GallazaInitializationMethodOrdinals.cases[method.ordinal] == 2 -> gallazaMainViewModel.onUserExitEvent()
            else -> {
                // Without case 2, a result stored earlier wins over a user exit and is fed back
                // through setAuthenticationResult; a user exit is reported only when nothing is
                // stored.
                val savedIdentificationResultResponse =
                    gallazaMainViewModel.storeIdentificationCallbackStatus.authenticationResult

                if (savedIdentificationResultResponse != null) {
                    gallazaMainViewModel.setAuthenticationResult(savedIdentificationResultResponse)
                } else {
                    finishWithUserExit()
                }
            }
        }
    }

    /**
     * Only case 1 acts: it returns USER_EXIT_CODE with ExitCode(1) under ON_USER_EXIT and
     * finishes. Any other case leaves the activity open.
     */
    private fun finishWithUserExit() {
        when (GallazaInitializationMethodOrdinals.cases[gallazaMainViewModel.gallazaSettings.gallazaInitializationMethod.ordinal]) {
            1 -> {
                Intent().apply {
                    putExtra("ON_USER_EXIT", ExitCode(1))
                }.let { intent ->
                    setResult(GallazaController.USER_EXIT_CODE, intent)
                }

                finish()
            }
        }
    }

    /**
     * The order of checks matters. A stored authentication result outranks the error, so a late
     * error still ends with that result. While the face camera is active the error is only logged
     * and dropped. Otherwise the response-occurred flag is set before the error is routed.
     */
    private fun handleErrorEvent(gallazaEvent: GallazaError) {
        when {
            gallazaMainViewModel.storeIdentificationCallbackStatus.authenticationResult != null -> {
                LoggingHelper.logSDKCallbacks("handleGallazaErrorEvent: savedIdentificationResultResponse!=null")
                finishWithSavedResult(gallazaEvent)
            }
            gallazaMainViewModel.faceCameraActive -> {
                LoggingHelper.logSDKCallbacks("handleGallazaErrorEvent: responseEventOccured is occured")
            }
            else -> {
                gallazaMainViewModel.setResponseEventOccured(true)
                handleGallazaError(gallazaEvent)
            }
        }
    }

    /**
     * Before the stored result is replayed, the terminate-without-waiting flag is copied from the
     * error. Under design V2 it is always copied; otherwise only when the error results view is
     * visible. Example: V2 off, view hidden and the error's flag true leaves the view model's flag
     * unset.
     */
    private fun finishWithSavedResult(gallazaEvent: GallazaError) {
        val isDesignV2FlowEnabled = gallazaMainViewModel.isDesignV2FlowEnabled

        when {
            isDesignV2FlowEnabled -> {
                if (gallazaEvent.terminateWithoutWaitingResult)
                    gallazaMainViewModel.setTerminateWithoutWaitingResult(true)
            }
            !isDesignV2FlowEnabled -> {
                if (gallazaMainViewModel.gallazaSettings
                        .gallazaIdentificationResultsSettings.isErrorResultsViewVisible && gallazaEvent.terminateWithoutWaitingResult) {
                    gallazaMainViewModel.setTerminateWithoutWaitingResult(true)
                }
            }
        }
        LoggingHelper.logInfo("gallazaError", "savedIdentificationResultResponsenotnull")
        // The only caller reaches this point after checking that the stored result is non-null,
        // which the !! depends on.
        gallazaMainViewModel.setAuthenticationResult(gallazaMainViewModel.storeIdentificationCallbackStatus.authenticationResult!!) //not nullable
    }

    /**
     * Decision table: with user details, immediate redirect plus a terminal error returns at once.
     * Otherwise V2 or a visible error results view returns after a delay, and anything else
     * returns at once. Without user details the first check is skipped. Example: immediate
     * redirect, a non-terminal error, V2 off and the view hidden returns at once.
     */
    private fun handleGallazaError(gallazaEvent: GallazaError) {
        LoggingHelper.logSDKCallbacks("handleGallazaErrorEvent: handleGallazaError")

        gallazaMainViewModel.userDetails?.let {
            when {
                it.isImmediateRedirect() && gallazaMainViewModel.identificationResultsService.isTerminalError(
                        gallazaEvent.gallazaErrorResponse
                    ) -> {
                    returnSyncErrorResult(gallazaEvent)
                }

                gallazaMainViewModel.isDesignV2FlowEnabled -> {
                    returnAsyncErrorResult(gallazaEvent)
                }

                gallazaMainViewModel.gallazaSettings
                    .gallazaIdentificationResultsSettings.isErrorResultsViewVisible -> {
                    returnAsyncErrorResult(gallazaEvent)
                }

                else -> {
                    returnSyncErrorResult(gallazaEvent)
                }
            }
        } ?: run {
            when {
                gallazaMainViewModel.isDesignV2FlowEnabled -> {
                    returnAsyncErrorResult(gallazaEvent)
                }

                gallazaMainViewModel.gallazaSettings
                    .gallazaIdentificationResultsSettings.isErrorResultsViewVisible -> {
                    returnAsyncErrorResult(gallazaEvent)
                }

                else -> {
                    returnSyncErrorResult(gallazaEvent)
                }
            }
        }
    }

    /**
     * Case 1 returns ERROR_CODE with the error response under ON_ERROR and finishes at once. Case
     * 2 only clears listeners and leaves the activity open, and other cases do nothing.
     */
    private fun returnSyncErrorResult(gallazaEventError: GallazaError) {
        LoggingHelper.logSDKCallbacks("handleGallazaErrorEvent: returnSDKErrorCallbackSync")

        when (GallazaInitializationMethodOrdinals.cases[gallazaMainViewModel.gallazaSettings.gallazaInitializationMethod.ordinal]) {
            1 -> {
                Intent().apply {
                    putExtra(
                        "ON_ERROR",
                        gallazaEventError.gallazaErrorResponse
                    )
                }.let {
                    setResult(GallazaController.ERROR_CODE, it)
                }

                finish()
            }

            2 -> gallazaMainViewModel.callbacksHandlingUseCase.clearListeners()
        }
    }

    /**
     * Success events that arrive while the face camera is active are logged and dropped, and the
     * response-occurred flag stays untouched.
     */
    private fun handleSuccessEvent(it: AuthenticationResultResponseInternal) {
        if (gallazaMainViewModel.faceCameraActive) {
            LoggingHelper.logSDKCallbacks("handleGallazaSuccessEvent: responseEventOccured")
        } else {
            gallazaMainViewModel.setResponseEventOccured(true)

            handleGallazaSuccess(it)
        }
    }

    /**
     * This reads gallazaSettings.isDesignV2FlowEnabled, while handleSuccess reads the view model's
     * isDesignV2FlowEnabled, so these are two separate flags. Only immediate redirect plus the
     * settings flag skips the delay.
     */
    private fun handleGallazaSuccess(gallazaEvent: AuthenticationResultResponseInternal) {
        LoggingHelper.logSDKCallbacks("onSuccessEvent:handleGallazaSuccess")
        val userDetails = gallazaMainViewModel.userDetails

        userDetails?.let {
            when {
                it.isImmediateRedirect() && gallazaMainViewModel.gallazaSettings.isDesignV2FlowEnabled -> {
                    returnSyncSuccessResult(gallazaEvent)
                }
                else -> handleSuccess(gallazaEvent)
            }
        } ?: run {
            handleSuccess(gallazaEvent)
        }
    }

    /**
     * A delayed return happens when V2 is on or the success results view is visible; otherwise the
     * result is returned at once.
     */
    private fun handleSuccess(gallazaEvent: AuthenticationResultResponseInternal) {
        val gallazaIdentificationResultsSettings =
            gallazaMainViewModel.gallazaSettings.gallazaIdentificationResultsSettings

        when {
            gallazaMainViewModel.isDesignV2FlowEnabled -> returnAsyncSuccessResult(gallazaEvent)

            gallazaIdentificationResultsSettings.isSuccessResultsViewVisible -> returnAsyncSuccessResult(
                gallazaEvent
            )

            else -> returnSyncSuccessResult(gallazaEvent)
        }
    }

    private fun returnSyncSuccessResult(gallazaEvent: AuthenticationResultResponseInternal) {
        LoggingHelper.logSDKCallbacks("onSuccessEvent:returnSDKSuccessCallbackSync")

        // Same split as the error path, and the same cases: 1 finishes with the mapped result, and 2
        // delegates to callbacks.
        when (GallazaInitializationMethodOrdinals.cases[gallazaMainViewModel.gallazaSettings.gallazaInitializationMethod.ordinal]) {
            1 -> {
                LoggingHelper.logInfo("gallazaError", "terminatingGallazaSucessWithCustomSettings")
                Intent().apply {
                    putExtra("ON_AUTHENTICATION_RESULT", resultMapper.mapAuthenticationResult(gallazaEvent))
                }.let {
                    setResult(GallazaController.AUTHENTICATION_RESULT_CODE, it)
                }
                finish()
            }

            2 -> gallazaMainViewModel.callbacksHandlingUseCase.clearListeners()
        }
    }

    private fun returnAsyncErrorResult(gallazaEventError: GallazaError) {
        // The terminate flag is set right away, before the delay starts, and not inside the posted
        // block.
        if (gallazaEventError.terminateWithoutWaitingResult) {
            gallazaMainViewModel.setTerminateWithoutWaitingResult(true)
        }

        // A non-zero seconds value replaces errorDelayMs and is passed straight to postDelayed,
        // which takes milliseconds. Because the field is shared and never reset, the value also
        // applies to later errors. Example: seconds 3000 waits 3000 ms, and a later error with 0
        // also waits 3000 ms.
        if (gallazaEventError.seconds != 0) {
            errorDelayMs = gallazaEventError.seconds
        }

        errorHandler.postDelayed({
            LoggingHelper.logSDKCallbacks("handleGallazaErrorEvent: returnSDKErrorCallbackAsync")

            // The case is read when the runnable fires, not when it is posted.
            when (GallazaInitializationMethodOrdinals.cases[gallazaMainViewModel.gallazaSettings.gallazaInitializationMethod.ordinal]) {
                1 -> {
                    LoggingHelper.logInfo("gallazaError", "terminatingRegularWay")
                    Intent().apply {
                        putExtra(
                            "ON_ERROR",
                            gallazaEventError.gallazaErrorResponse
                        )
                    }.let {
                        setResult(GallazaController.ERROR_CODE, it)
                    }

                    finish()
                }

                2 -> gallazaMainViewModel.callbacksHandlingUseCase.clearListeners()
            }
        }, errorDelayMs.toLong())
    }

    private fun returnAsyncSuccessResult(gallazaEvent: AuthenticationResultResponseInternal) {
        // Only successDelayMs sets this delay, and nothing in this class changes it, so it stays
        // at 1200 ms.
        successHandler.postDelayed({
            LoggingHelper.logSDKCallbacks("onSuccessEvent:returnSDKSuccessCallbackAsync")

            when (GallazaInitializationMethodOrdinals.cases[gallazaMainViewModel.gallazaSettings.gallazaInitializationMethod.ordinal]) {
                1 -> {
                    LoggingHelper.logInfo("gallazaError", "terminatingGallazaSucessWithRegularSettings")
                    Intent().apply {
                        putExtra("ON_AUTHENTICATION_RESULT", resultMapper.mapAuthenticationResult(gallazaEvent))
                    }.let {
                        setResult(GallazaController.AUTHENTICATION_RESULT_CODE, it)
                    }

                    finish()
                }
                2 -> gallazaMainViewModel.callbacksHandlingUseCase.clearListeners()
            }
        }, successDelayMs.toLong())
    }

    private fun showCloseDialog() {
        val builder = AlertDialog.Builder(this, R.style.GallazaStyleAlertDialog)

        val inflater = layoutInflater
        // Inflating with a null parent means the root's layout_ attributes are not applied; the
        // builder's view then sizes the layout.
        val dialogLayout =
            inflater.inflate(R.layout.gallaza_dialog_identification_session_on_close_sdk_user_action_v2, null)

        builder.setView(dialogLayout)

        dialog = builder.create()

        // Back presses and outside taps cannot close the dialog; it shows while exitFlow
        // below ends the session, and onDestroy closes it.
        dialog?.setCancelable(false)
        dialog?.show()
        exitFlow()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The safe call covers the case where no close was ever requested and dialog is still
        // null.
        dialog?.cancel()
    }
}
