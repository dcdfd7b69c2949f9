/*
 * Drives the identification flow's screens from the main view model. Each observe method turns a
 * LiveData boolean or one-shot event into show or hide calls on the MainFragmentNavigator kept in
 * router, so initRouter must run before any of those observers fires. Back presses, the
 * country-skip decision after the splash screen, and the step after document selection depend on
 * three things: the design v2 flag, whether the agreement is shown, and which fragments
 * supportFragmentManager finds by tag. restoreState sets up the view model either from a
 * recreation bundle or from GallazaController, then applies the custom locale and font. The
 * restart dialog's positive button leads into handleBackAction, and the abort dialog's positive
 * button leads to exitFlow.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import app.agreement.store.AgreementDataHolder
import app.alertdialog.AlertDialogFactory
import app.alertdialog.DialogCreator
import app.alertdialog.applyButtonsStyle
import app.core.utils.ExhaustiveHelper
import app.gallaza.liveness.navigation.FlowDestination
import app.gallaza.review.status.AuthenticationBasicFragment.RetryListener
import app.gallaza.review.status.AuthenticationResultsFragment.ResultsListener
import app.identify.document.update.DocumentUpdateStatus
import app.initialloading.InitialLoadingData
import app.navigation.MainFragmentNavigator
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.navigation.models.CountrySkippingNavigationEnum
import com.gallaza.gallazaSdk.navigation.models.NavigationFromDocumentSelectionEnum
import com.gallaza.idenfysdk.core.extensions.livedataextensions.EventObserver
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.Resource
import com.gallaza.idenfysdk.core.networking.Status
import com.gallazaSdk.R
import java.util.ArrayList
import java.util.Locale

/**
 * Handles back navigation, dialogs and state restoration of the identification flow.
 *
 * Each observeX method registers a LiveData observer tied to this activity's lifecycle. Calling
 * one twice registers it twice, so every value is then routed twice.
 */
@Suppress("TooManyFunctions")
open class IdentificationFlowActivity : GallazaResultActivity(), RetryListener, ResultsListener {

    /**
     * Handler() binds to the looper of the thread that builds the activity; scheduleSplashCheck
     * posts its delayed check through it.
     */
    val handler = Handler()

    /**
     * Read through a getter on every use, so it always returns whatever the base class currently
     * holds in gallazaMainViewModel.
     */
    val mainViewModel get() = gallazaMainViewModel

    // Runs the country skip check once the splash screen fragment is present
    private fun scheduleSplashCheck(manager: FragmentManager) {
        // The lookup happens once, 400 ms after posting; if the splash fragment is not found then,
        // the skip decision is dropped and never retried.
        handler.postDelayed({
            if (manager.findFragmentByTag("SplashScreenFragment") != null) {
                handleCountrySkip()
            }
        }, 400L)
    }

    /**
     * Picks the first step after the splash screen. When the agreement is shown, the
     * issuing-country use case chooses one of four destinations. Otherwise the flow uses the
     * host's issuing country, if one is set, and goes on to document selection.
     */
    private fun handleCountrySkip() {
        if (mainViewModel.shouldShowAgreement()) {
            // The when is assigned to a value, which makes it an expression, so the compiler
            // requires a branch for every enum constant; the value is then handed to
            // ExhaustiveHelper.identity below.
            val navigationResult = when (mainViewModel.getIssuingCountryNavigationDestinationUseCase().getCountrySkippingNavigation()) {

                CountrySkippingNavigationEnum.NavigateToCountrySelection -> {
                    // userDetails must already be loaded here, or the !! throws
                    // NullPointerException.
                    mainViewModel.userDetails!!.apply {
                        zoomIdCheckInitialization = ZoomIdCheckInitializationParentVC.CountrySelection

                    }
                    // Country selection is reached by setting the view model flag, not by calling
                    // the router directly.
                    mainViewModel.setCountrySelectionFlag(true)
                }

                CountrySkippingNavigationEnum.NavigateToDocumentSelection -> {
                    mainViewModel.userDetails!!.apply {
                        zoomIdCheckInitialization = ZoomIdCheckInitializationParentVC.SplashScreen

                    }
                    // The session is started before the country is marked as set, the same order
                    // the no-agreement branch below uses for a host-given country.
                    mainViewModel.startIdentificationSession()
                    // The partner's country stands for the skipped choice, as a predefined country does
                    mainViewModel.documentStepsNavigationUseCase!!.onIssuingCountrySet()
                    navigateToNext()
                }

                // Skipping country selection is not possible here, so the flow reports an
                // ISSUING_COUNTRY_SKIP_NOT_AVAILABLE error through showError and does not
                // navigate.
                CountrySkippingNavigationEnum.CloseSDK -> {
                    mainViewModel.showError(
                        GallazaError(
                            GallazaErrorResponse(
                                "ISSUING_COUNTRY_SKIP_NOT_AVAILABLE",
                                "Issuing country selection skip could not enabled, " +
                                    "because document selection is not available. " +
                                    "Please Contact Acme support for enabling document selection"
                            )
                        )
                    )
                }

                // Prepares the same way as the document selection branch, but continues with
                // proceedToNextStep instead of navigateToNext, so the document selection screen is
                // not opened here.
                CountrySkippingNavigationEnum.NavigateToCameraForAnalyzation -> {
                    mainViewModel.userDetails!!.apply {
                        zoomIdCheckInitialization = ZoomIdCheckInitializationParentVC.SplashScreen

                    }
                    mainViewModel.startIdentificationSession()
                    mainViewModel.documentStepsNavigationUseCase!!.onIssuingCountrySet()
                    mainViewModel.proceedToNextStep()
                }

            }
            // Receives the exhaustive when's result, the Unit from the chosen branch.
            ExhaustiveHelper.identity(navigationResult)
        } else {
            // Without the agreement there is no country skip decision, and the flow goes straight
            // to document selection or its skip.
            // The host's country (withIssuingCountry turns the agreement off) is handed on as the agreement's
            // Start does: the session starts and the country is set.
            mainViewModel.gallazaSettings.issuingCountry?.let {
                // The session starts only when a host country exists; navigateToNext below runs in
                // both cases.
                mainViewModel.startIdentificationSession()
                // CountryEnum.valueOf needs the exact constant name, case included; any other
                // string throws IllegalArgumentException.
                mainViewModel.country = CountryModel(this, CountryEnum.valueOf(it), true)
            }
            navigateToNext()
        }

    }


    // Private: GallazaResultActivity's getRouter() is the results router.
    private lateinit var router: MainFragmentNavigator

    /**
     * Read-only view of router; reading it before initRouter has run throws
     * UninitializedPropertyAccessException.
     */
    val mainFragmentNavigator get() = router

    /**
     * Must be called before any navigation or observer callback, because they all use router.
     */
    fun initRouter(isDesignV2FlowEnabled: Boolean) {
        router = MainFragmentNavigator(isDesignV2FlowEnabled)
    }

    /**
     * A null value is ignored. true shows authentication, animated in design v2 (which also clears
     * the pending-session mark). false shows the splash screen. ID checking counts as off when
     * userDetails is null.
     */
    fun observeDocumentSelection() {
        mainViewModel.getAppBackgroundFlag().observe(this, Observer { value ->
            val isIdCheckingEnabled = mainViewModel.userDetails?.isZoomIdCheckEnabled()
                ?: false
            value?.let {
                if (it) {
                    if (mainViewModel.isDesignV2FlowEnabled) {
                        router.showAuthenticationWithAnimation(supportFragmentManager, isIdCheckingEnabled)
                        mainViewModel.setSessionPending(false)
                    } else {
                        router.showAuthentication(supportFragmentManager, isIdCheckingEnabled)
                    }
                } else {
                    router.showSplashScreen(supportFragmentManager)
                }
            }
        })
    }

    /**
     * true opens the documents camera session, passing whether the face step is done; false hides
     * it; null does nothing.
     */
    fun observeDocumentCameraSession() {
        mainViewModel.getDocumentCameraSessionState().observe(this, Observer {
            it?.let { flag ->
                if (flag) {
                    router.showDocumentsCameraSession(supportFragmentManager, mainViewModel.isFaceStepDone)
                } else {
                    router.hideDocumentsCameraSession(supportFragmentManager)
                }
            }
        })
    }

    /**
     * Registers two observers. The face session state shows or hides authentication, and the face
     * state flag acts only on true.
     */
    fun observeFaceCameraSession() {
        mainViewModel.getFaceSessionState().observe(this, Observer {
            it?.let { flag ->
                if (flag) {
                    // The animated entry is used only when design v2 is on and no session has
                    // started yet; every other case uses the plain screen.
                    if (mainViewModel.isDesignV2FlowEnabled && mainViewModel.isSessionNotStarted()) {
                        router.showAuthenticationWithAnimation(supportFragmentManager)
                    } else {
                        router.showAuthentication(supportFragmentManager)
                    }
                } else {
                    // Agreement flags are reset before the authentication screen is hidden.
                    AgreementDataHolder.resetFlags()
                    router.hideAuthentication(supportFragmentManager)
                }
            }
        })
        // false values are ignored. true opens the initial identification screen if no session has
        // started, and otherwise the splash screen; both calls pass true as their second argument.
        mainViewModel.getFaceStateFlag().observe(this, Observer { event ->
            event?.let {
                if (event) {
                    if (mainViewModel.isSessionNotStarted()) {
                        router.showIdentificationInitial(supportFragmentManager, true)
                    } else {
                        router.showSplashScreen(supportFragmentManager, true)
                    }
                }
            }
        })
    }

    /**
     * true shows the language selection screen and false hides it.
     */
    fun observeLanguageUpdate() {
        mainViewModel.getLanguageState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showLanguageSelection(supportFragmentManager)
                else router.hideLanguageSelection(supportFragmentManager)
            }
        })
    }

    /**
     * true shows the success results; false hides the face result screen.
     */
    fun observeIdentificationState() {
        mainViewModel.getIdentificationState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showSuccessResults(supportFragmentManager)
                else router.hideFaceResult(supportFragmentManager)
            }
        })
    }

    /**
     * true shows the confirmation fragment; false hides it.
     */
    fun observeConfirmationState() {
        mainViewModel.getConfirmationState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showConfirmationFragment(supportFragmentManager)
                else router.hideConfirmationFragment(supportFragmentManager)
            }
        })
    }

    /**
     * true opens the secondary authentication screen. false schedules the splash check, so
     * handleCountrySkip runs 400 ms later, and only if the splash fragment is present by then.
     */
    fun observeIdCheckBack() {
        mainViewModel.getIdCheckBackState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) {
                    router.showAuthenticationSecondary(supportFragmentManager)
                } else {
                    scheduleSplashCheck(supportFragmentManager)
                }

            }
        })
    }

    /**
     * Only a true event opens the camera permission screen; false does nothing.
     */
    fun observeCameraPermissionEvent() {
        mainViewModel.documentResultEventLiveData.observe(this, EventObserver { event ->
            if (event) router.showCameraPermission(supportFragmentManager)
        })
    }

    /**
     * Only true opens the face camera session; there is no hide branch here.
     */
    fun observeFaceCaptureRequest() {
        mainViewModel.faceCaptureRequest.observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showFaceCameraSession(supportFragmentManager)
            }
        })
    }

    /**
     * true shows the face result and switches to the face camera preview. false hides the face
     * camera session and switches back to the document camera preview.
     */
    fun observeFaceResultState() {
        mainViewModel.getFaceResultState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) {
                    router.showFaceResult(supportFragmentManager)
                    mainViewModel.showFaceCameraPreview()
                } else {
                    router.hideFaceCameraSession(supportFragmentManager)
                    mainViewModel.showDocumentCameraPreview()
                }
            }
        })
    }

    /**
     * true shows the photo upload screen; false hides it.
     */
    fun observeUploadState() {
        mainViewModel.getUploadState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showUploadPhoto(supportFragmentManager)
                else router.hideUploadPhoto(supportFragmentManager)
            }
        })
    }

    /**
     * Same pattern as the face result: true shows the document photo result with the face camera
     * preview, and false hides it and goes back to the document preview.
     */
    fun observeDocumentPhotoResultState() {
        mainViewModel.getDocumentPhotoTakenLiveData().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) {
                    router.showDocumentPhotoResult(supportFragmentManager)
                    mainViewModel.showFaceCameraPreview()
                } else {
                    router.hideDocumentPhotoResult(supportFragmentManager)
                    mainViewModel.showDocumentCameraPreview()
                }
            }
        })
    }

    /**
     * true shows document scanning; false hides it.
     */
    fun observeDocumentScanningState() {
        mainViewModel.getDocumentPhotoState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showDocumentScanning(supportFragmentManager)
                else router.hideDocumentScanning(supportFragmentManager)
            }
        })
    }

    /**
     * Only the FragmentProvided variant acts, showing the host-supplied fragment; every other
     * variant is ignored.
     */
    fun observeWaitingFragment() {
        mainViewModel.getWaitingFragmentEvent().observe(this, EventObserver {
            if (it is CustomWaitingFragment.FragmentProvided) {
                router.showAuthenticationFragment(
                    supportFragmentManager,
                    fragment = it.fragment
                )
            }
        })
    }

    /**
     * Both null and false are ignored; only true opens document selection.
     */
    fun observeSelectionState() {
        mainViewModel.getDocumentSelectionEvent().observe(this, Observer<Boolean> { event ->
            if (event != null && event) router.showDocumentSelection(supportFragmentManager)
        })
    }

    /**
     * Resets six pieces of view model state. The photo-taken LiveData is written through its value
     * setter, which LiveData allows only on the main thread.
     */
    fun clearFlags() {
        mainViewModel.getDocumentPhotoTakenLiveData().value = false
        mainViewModel.setFaceStepVisible(false)
        mainViewModel.setDocumentStepVisible(false)
        mainViewModel.setCountryPending(false)
        mainViewModel.setDocumentPreviewVisible(false)
        mainViewModel.setResultsVisible(false)
    }

    /**
     * Without the agreement, the next screen is opened before the flags are cleared; with the
     * agreement, only the flags and the country selection flag are reset.
     */
    fun resetFlow() {
        if (!mainViewModel.shouldShowAgreement()) {
            navigateToNext()
        }
        clearFlags()
        mainViewModel.setCountryPending(false)
        mainViewModel.setCountrySelectionFlag(false)
    }

     /**
      * In design v2, a skipped document selection goes straight to capture of the first available
      * document type. A non-skipped one opens document selection. A null userDetails does nothing.
      * Outside design v2, document selection is always opened.
      */
     fun navigateToNext() {
        if (mainViewModel.isDesignV2FlowEnabled) {
            when (mainViewModel.userDetails?.isDocumentSelectionSkipped()) {
                true -> {
                    mainViewModel.userDetails!!.apply {
                        zoomIdCheckInitialization  = ZoomIdCheckInitializationParentVC.SplashScreen
                    }
                    // availableDocumentsTypes must hold at least one entry, or [0] throws
                    // IndexOutOfBoundsException.
                    mainViewModel.setDocumentAndNavigate(mainViewModel.userDetails!!.availableDocumentsTypes[0])
                }
                false -> router.replaceWithDocumentSelection(supportFragmentManager)
                null -> {
                }
            }
        } else {
            router.replaceWithDocumentSelection(supportFragmentManager)
        }
    }

    /**
     * Null until showRestartDialog runs; other code can read it but only this class can assign it.
     */
    var restartDialog: AlertDialog? = null
        private set
    /**
     * Reassigned on every showAbortDialog call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var abortDialog: AlertDialog

    /**
     * Suppresses navigation to the camera or home screen
     */
    private var suppressNavigation = false

    /**
     * The negative buttons of both dialogs only dismiss them and leave the flow unchanged.
     */
    private val dismissRestartHandler: (dialog: DialogInterface, which: Int) -> Unit = { dialog, _ ->
        dialog.dismiss()
    }

    /**
     * The positive restart button runs the default back handling first and then dismisses; the
     * which argument is ignored.
     */
    private val restartHandler: (dialog: DialogInterface, which: Int) -> Unit = { dialog, which ->
        handleBackAction()
        dialog.dismiss()
    }

    private val dismissAbortHandler: (dialog: DialogInterface, which: Int) -> Unit = { dialog, _ ->
        dialog.dismiss()
    }

    /**
     * The positive abort button calls exitFlow and does not dismiss the dialog itself.
     */
    private val abortHandler: (dialog: DialogInterface, which: Int) -> Unit = { _, _ -> exitFlow() }

    /**
     * The flag is read only in handleAuthenticationFlow, where true makes the timeout path hide
     * authentication instead of calling showCameraOrHome.
     */
    fun setSuppressNavigation(suppress: Boolean) {
        suppressNavigation = suppress
    }

    /**
     * Shows the close dialog unless the design v2 flow is enabled
     */
    override fun onBackPressed() {
        // This check reads the design v2 flag from the GallazaController singleton, not from the
        // view model. In v2, back goes to the superclass handling; otherwise the close dialog
        // decides what happens.
        if (GallazaController.getInstance().settings.isDesignV2FlowEnabled) {
            super.onBackPressed()
        } else {
            showCloseDialog()
        }
    }

    /**
     * Does nothing while the camera permission fragment is present. If the initial session
     * fragment is missing, it runs back handling in v2 or opens the next screen otherwise. It then
     * clears the flags and document state, except in v2 when the back action is CloseSDK.
     */
    private fun showCameraOrHome() {
        val cameraPermissionFragment = supportFragmentManager.findFragmentByTag("CameraPermissionFragment")
        val identificationSessionInitialFragment =
            supportFragmentManager.findFragmentByTag("IdentificationSessionInitialFragment")
        if (cameraPermissionFragment != null) {
            return
        }
        if (identificationSessionInitialFragment == null) {
            if (mainViewModel.isDesignV2FlowEnabled) {
                handleBackAction()
            } else {
                navigateToNext()
            }
        }
        // The state is kept only in design v2 with a CloseSDK back action, so that session close
        // can still see it; every other case clears it.
        if (!mainViewModel.isDesignV2FlowEnabled || mainViewModel.cameraSessionBackActionUseCase.getBackAction() != HandleBackActionFromCameraSessionEnum.CloseSDK) {
            clearFlags()
            mainViewModel.clearDocumentState()
        }
    }

    /**
     * Restarts the flow with the retake steps of the saved identification result
     */

    override fun onResultSelected(selected: Boolean?) {
        // The stored authentication result must be present, or the !! throws. The retake steps are
        // saved before conversion, and then setup, refresh and navigation run in that order, so
        // the next screen sees the refreshed steps.
        val retakeSteps = mainViewModel.storeIdentificationCallbackStatus.authenticationResult!!.retakeSteps
        val steps = mainViewModel.getRetakeStepsList(retakeSteps)
        mainViewModel.documentAnalysisLiveData!!.saveRetakeSteps(retakeSteps)
        val stepTypes = ArrayList<String>()
        // Copies each step's toString() in list order; an empty retake list gives an empty step
        // list.
        for (s in steps) {
            stepTypes.add(s.toString())
        }
        mainViewModel.setupStepsForCurrentDocument(stepTypes)
        mainViewModel.refreshDocumentSteps()
        mainViewModel.navigateToNextScreen()
    }

    /**
     * The basic results screen's retry restarts the flow with the retake steps, as above
     */
    override fun onRetryRequested(isRetry: Boolean?) = onResultSelected(isRetry)

    /**
     * Resets agreement flags, clears the view model flags only outside design v2, signals session
     * end through sessionEndedLiveData, and empties the retake steps list.
     */
    private fun closeSdkSession() {
        AgreementDataHolder.resetFlags()
        if (!mainViewModel.isDesignV2FlowEnabled) {
            clearFlags()
        }
        mainViewModel.sessionEndedLiveData.value = true
        mainViewModel.retakeStepsList.clear()
    }

    /**
     * Starts capture of the chosen document
     * @param documentTypeClass chosen document
     */
    fun startDocumentCapture(documentTypeClass: DocumentTypeClass) {
        // Despite the local name, this is userDetails and must not be null. With ID checking
        // enabled, the document is set and navigation happens at once; otherwise both happen 300
        // ms later.
        val documentAnalyzationUseCase = mainViewModel.userDetails
        if (documentAnalyzationUseCase!!.isZoomIdCheckEnabled()) {
            mainViewModel.setDocumentAndNavigate(documentTypeClass)
            return
        }

        // navigate after a short delay
        Handler().postDelayed({ mainViewModel.setDocumentAndNavigate(documentTypeClass) }, 300)
    }

    /**
     * Stops the running timer and then checks the time left. For example, remainingMillis of 0 or
     * -500 starts authentication handling, while 1200 does nothing.
     */
    private fun checkSessionTimeout() {
        mainViewModel.sessionTimeout.cancelTimer()
        // Runs once per background pause. Authentication handling starts only once remainingMillis
        // reaches zero or below.
        if (mainViewModel.sessionTimeout.remainingMillis() <= 0) {
            handleAuthenticationFlow()
        }
    }

    /**
     * Runs only when no AuthenticationFragment is shown. recordingPreview.value != false is true
     * for both true and null, so an unset preview also only hides authentication.
     */
    private fun handleAuthenticationFlow() {
        if (supportFragmentManager.findFragmentByTag("AuthenticationFragment") == null) {
            if (mainViewModel.recordingPreview.value != false || suppressNavigation) {
                mainViewModel.setAuthenticationVisible(false)
            } else {
                showCameraOrHome()
            }
        }
    }

    /**
     * createFromAsset throws when the asset cannot be loaded. That is caught and printed, and the
     * settings keep their previous typeface.
     */
    private fun applyCustomFont(settings: GallazaSettings) {
        if (settings.customFontPath != null) {
            try {
                settings.setCustomTypeface(Typeface.createFromAsset(applicationContext.assets, settings.customFontPath))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Locale(String) takes the whole string as the language code. It becomes both the JVM default
     * and the base context's resource configuration, so strings resolved afterward use it.
     */
    private fun applyCustomLocale(settings: GallazaSettings) {
        if (settings.customLocale != null) {
            val conf = resources.configuration
            val locale = Locale(settings.customLocale)
            Locale.setDefault(locale)
            conf.locale = locale
            baseContext.resources.updateConfiguration(conf, baseContext.resources.displayMetrics)
        }
    }


    /**
     * Restores the flow state from the bundle, or initializes it from the current settings when there is none
     *
     * @param bundleIntent recreation bundle data
     */
    fun restoreState(bundleIntent: Bundle?) {
        // A non-null bundle means the activity is being recreated, so the next result is skipped
        // and all state comes from the saved keys, not from GallazaController.
        if (bundleIntent != null) {
            // skipNextResult is held by the base class and is set here before anything else is
            // restored.
            skipNextResult = true

            // retrieve settings and pass them to GallazaController
            var settings: GallazaSettings? = null
            var internalSettings: GallazaInternalSettings? = null
            // The settings and internal settings keys are each read only when present, but the
            // initialize call below uses !! on both, so a bundle without either key throws there.
            if (bundleIntent.getParcelable<Parcelable>("GALLAZA_SETTINGS_KEY") != null) {
                settings = bundleIntent.getParcelable("GALLAZA_SETTINGS_KEY")
                // The restored settings go back into the GallazaController singleton, so code that
                // reads it, such as onBackPressed, sees the same values.
                GallazaController.getInstance().setSettings(settings)
            }

            // retrieve internal settings
            if (bundleIntent.getParcelable<Parcelable>("GALLAZA_INTERNAL_SETTINGS_KEY") != null) {
                internalSettings = bundleIntent.getParcelable("GALLAZA_INTERNAL_SETTINGS_KEY")
            }

            // initialize the view model with the restored settings
            mainViewModel.initialize(settings!!, internalSettings!!, true, getRouter())
            applyCustomLocale(settings)
            applyCustomFont(settings)
            // A value under this key that is not an IdentificationResult makes the cast throw
            // ClassCastException; a missing key gives null and is skipped.
            val identificationResultData =
                bundleIntent.getParcelable<Parcelable>("IDENTIFICATION_RESULT_DATA_KEY") as IdentificationResult?
            if (identificationResultData != null) {
                mainViewModel.identificationStatusAfterRestorationUseCase.saveResult(
                    identificationResultData
                )
            }
            val identificationResponseData =
                bundleIntent.getParcelable<Parcelable>("IDENTIFICATION_RESPONSE_DATA_KEY") as AuthenticationResultResponseInternal?
            if (identificationResponseData != null) {
                // The status is compared with APPROVED ignoring case. Approved results go to the
                // view model directly; all others are only stored in the callback status, which
                // onResultSelected reads later.
                if (identificationResponseData.identificationStatus
                        .equals(GallazaIdentificationStatus.APPROVED.status, ignoreCase = true)
                ) {
                    mainViewModel.setAuthenticationResult(identificationResponseData)
                } else {
                    mainViewModel.storeIdentificationCallbackStatus.setAuthenticationResult(identificationResponseData)
                }
            }
            // A restored error ends the flow differently per initialization method. REGULAR
            // returns ERROR_CODE with the error response under ON_ERROR and finishes;
            // WITH_MANUAL_RESULTS clears the callback listeners; any other method does nothing.
            val gallazaErrorObject = bundleIntent.getParcelable<Parcelable>("GALLAZA_ERROR_RESPONSE_KEY") as GallazaError?
            if (gallazaErrorObject != null) {
                when (mainViewModel.internalSettings.gallazaInitializationMethod) {
                    GallazaInitializationMethod.REGULAR -> {
                        val data = Intent()
                        data.putExtra("ON_ERROR", gallazaErrorObject.gallazaErrorResponse)
                        setResult(GallazaController.ERROR_CODE, data)
                        finish()
                    }

                    GallazaInitializationMethod.WITH_MANUAL_RESULTS -> mainViewModel.callbacksHandlingUseCase.clearListeners()
                    else -> {
                    }
                }
            }
        } else {
            // Fresh start: settings come from GallazaController, internal settings are defaults.
            skipNextResult = false
            // On a fresh start, the settings come from GallazaController and the internal settings
            // are a new default instance, with the restoration argument set to false.
            mainViewModel.initialize(
                GallazaController.getInstance().settings,
                GallazaInternalSettings(),
                false,
                getRouter()
            )
            applyCustomLocale(GallazaController.getInstance().settings)
            applyCustomFont(GallazaController.getInstance().settings)
        }
    }

    /**
     * Only Done acts, running the default back handling; Idle and Pending are ignored.
     */
    fun observeInternalEvents() {
        mainViewModel.documentEventLiveData.observe(this, EventObserver<DocumentUpdateStatus> { event ->
            when (event) {
                DocumentUpdateStatus.Idle, DocumentUpdateStatus.Pending -> {
                    // do nothing
                }

                DocumentUpdateStatus.Done -> {
                    handleBackAction()
                }
            }
        })
    }

    /**
     * A true session-end event triggers a new fetch of the countries list; false does nothing.
     */
    fun observeSessionEnd() {
        mainViewModel.cameraSessionEvents.observe(this, EventObserver<Boolean> { isSessionEnd ->
            if (isSessionEnd) {
                mainViewModel.fetchCountriesList()
            }
        })
    }


    fun observeFlowDestinations() {
        // Liveness destinations start the ID check with their parent screen. Welcome does nothing,
        // Consent moves to the next screen, and Finish resets the liveness state.
        mainViewModel.documentLiveEvent.observe(this, EventObserver<FlowDestination> { response ->
            when (response) {
                is FlowDestination.NavigateToLivenessIdCheckFlow -> startZoomIdCheckFlow(response.zoomIdCheckInitializationParentVC)
                FlowDestination.Welcome -> {
                }

                FlowDestination.Consent -> mainViewModel.navigateToNextScreen()
                FlowDestination.Finish -> mainViewModel.resetLivenessState()
            }
        })
    }

    /**
     * Maps the initial loading resource onto loadingLiveData: SUCCESS sets false, LOADING sets
     * true, and any other status or a null resource leaves the flag as it was.
     */
    fun observeLoadingState() {
        mainViewModel.initialLoadingLiveData.observe(this, object : Observer<Resource<InitialLoadingData>?> {
            override fun onChanged(listResource: Resource<InitialLoadingData>?) {
                if (listResource == null) {
                    return
                }
                when (listResource.status) {
                    Status.SUCCESS -> mainViewModel.loadingLiveData.value = false
                    Status.LOADING -> mainViewModel.loadingLiveData.value = true
                    else -> {
                    }
                }
            }
        })
    }


    /**
     * Shows close dialog
     */
    fun showCloseDialog() {
        // With any of the five capture or result fragments present, the restart dialog is shown.
        // Otherwise the splash screen makes back do nothing and the initial session screen shows
        // the abort dialog. Under agreement setup, design v2 returns to country selection only for
        // that navigation result, aborts for other results, and does nothing without a navigator,
        // while non-v2 always returns to country selection. Without agreement setup, the abort
        // dialog is shown.
        val documentCameraFragment =
            supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment")
        val splashScreenFragment =
            supportFragmentManager.findFragmentByTag("SplashScreenFragment")
        val documentPhotoResultFragment =
            supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        val faceCameraResultFragment =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT")
        val faceCameraSessionFragment =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT")
        val documentScanningFragment =
            supportFragmentManager.findFragmentByTag("DocumentScanningFragment")
        val identificationSessionInitialFragment =
            supportFragmentManager.findFragmentByTag("IdentificationSessionInitialFragment")

        if (documentPhotoResultFragment == null && faceCameraResultFragment == null
            && faceCameraSessionFragment == null && documentCameraFragment == null
            && documentScanningFragment == null
        ) {
            if (splashScreenFragment != null) return
            if (identificationSessionInitialFragment != null) {
                showAbortDialog()
                return
            } else {
                if (mainViewModel.internalSettings.setupAgreementFragment) {
                    val designV2FlowEnabled = mainViewModel.isDesignV2FlowEnabled
                    if (designV2FlowEnabled) {
                        val documentSelectionNavigator = mainViewModel.documentSelectionNavigator
                        if (documentSelectionNavigator != null) {
                            val navigation = documentSelectionNavigator.getDocumentSelectionNavigation()
                            when (navigation) {
                                NavigationFromDocumentSelectionEnum.NavigateToCountrySelection -> {
                                }

                                else -> {
                                    showAbortDialog()
                                    return
                                }
                            }
                        } else {
                            return
                        }
                    } else if (designV2FlowEnabled) {
                        return
                    }
                    mainViewModel.setCountrySelectionFlag(true)
                    return
                }
                showAbortDialog()
                return
            }
        }
        showRestartDialog()
    }


    /**
     * Shows restart identification dialog
     */
    fun showRestartDialog() {
        // The dialog is styled only after show(), since an AlertDialog creates its buttons when it
        // is shown; a null dialog is neither shown nor styled.
        restartDialog = DialogCreator.createDialog(
            AlertDialogFactory.createBuilder(
                this,
                R.string.gallaza_alert_title_restart_identification_information,
                R.string.gallaza_alert_message_restart_identification_information,
                R.string.gallaza_alert_negative_button_restart_identification_information,
                R.string.gallaza_alert_positive_button_restart_identification_information,
                dismissRestartHandler,
                restartHandler
            )
        )
        if (restartDialog != null) restartDialog!!.show()
        if (restartDialog != null) {
            restartDialog!!.applyButtonsStyle(
                this,
                mainViewModel.isDesignV2FlowEnabled
            )
        }
    }

    /**
     * Shows abort identification dialog
     */
    fun showAbortDialog() {
        // Each call builds a new dialog and overwrites the field; an earlier dialog is not
        // dismissed here.
        abortDialog = DialogCreator.createDialog(
            AlertDialogFactory.createBuilder(
                this,
                R.string.gallaza_alert_title_abort_identification_information,
                R.string.gallaza_alert_message_abort_identification_information,
                R.string.gallaza_alert_negative_button_abort_identification_information,
                R.string.gallaza_alert_positive_button_abort_identification_information,
                dismissAbortHandler,
                abortHandler
            )
        )
        abortDialog.show()
        abortDialog.applyButtonsStyle(
            this,
            mainViewModel.isDesignV2FlowEnabled
        )
    }

    /**
     * default back action handling
     */
    fun handleBackAction() {
        // Outside design v2, back continues identification once the face step is done (a null
        // counts as not done), closes the session while the agreement is shown, and exits the flow
        // otherwise.
        if (!mainViewModel.isDesignV2FlowEnabled) {
            if (mainViewModel.isFaceStepDone == true) {
                continueIdentification()
                return
            } else if (mainViewModel.shouldShowAgreement()) {
                closeSdkSession()
                return
            }
            exitFlow()
            return
        }
        // In design v2, CloseSDK closes the session and NavigateToCountrySelection sets the
        // country selection flag; other actions do nothing here.
        val backAction = mainViewModel.cameraSessionBackActionUseCase.getBackAction()
        when (backAction) {
            // NavigateToDocumentSelection falls into else, so back to document selection does not exit.
            HandleBackActionFromCameraSessionEnum.CloseSDK -> mainViewModel.setSessionClosed(true)
            HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection -> mainViewModel.setCountrySelectionFlag(true)
            else -> {
            }
        }
    }

    /**
     * Opens the next screen first, then clears document state only when userDetails exists and
     * document selection is not skipped.
     */
    fun continueIdentification() {
        navigateToNext()
        val documentAnalyzationUseCase = mainViewModel.userDetails
        if (documentAnalyzationUseCase != null && !documentAnalyzationUseCase.isDocumentSelectionSkipped()) {
            mainViewModel.clearDocumentState()
        }
    }

    /**
     * Acts only on true, logging the pause and then checking the session timeout; false and null
     * are ignored.
     */
    fun observeLifecycleResume() {
        mainViewModel.appInBackgroundLiveData.observe(this, object : Observer<Boolean?> {
            override fun onChanged(isPreviewPaused: Boolean?) {
                if (isPreviewPaused != null && isPreviewPaused) {
                    LoggingHelper.LogLifecycleInfo("onPauseCameraPreviewActivityFromLifecycleOwner")
                    checkSessionTimeout()
                }
            }
        })
    }
}
