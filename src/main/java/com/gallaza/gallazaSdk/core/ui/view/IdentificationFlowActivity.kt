package com.gallaza.gallazaSdk.core.ui.view

import android.os.Handler
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import app.sdk.core.agreement.data.AgreementDataHolder
import app.core.utils.ExhaustiveHelper
import app.navigation.MainFragmentNavigator
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.navigation.models.CountrySkippingNavigationEnum
import com.gallaza.idenfysdk.core.extensions.livedataextensions.EventObserver

/**
 * Each observeX method registers a LiveData observer tied to this activity's lifecycle. Calling
 * one twice registers it twice, so every value is then routed twice.
 */
@Suppress("TooManyFunctions")
open class IdentificationFlowActivity : BaseIdentificationActivity() {

    /**
     * Handler() binds to the looper of the thread that builds the activity, so delayed checks run
     * on that thread.
     */
    val handler = Handler()

    // Runs the country skip check once the splash screen fragment is present
    private fun scheduleSplashCheck(manager: FragmentManager) {
        // The check runs 400 ms later on this handler's thread, not at once. The fragment manager
        // is read again at that time, so a splash screen that is no longer present by then skips
        // the country step entirely.
        handler.postDelayed({
            if (manager.findFragmentByTag("SplashScreenFragment") != null) {
                handleCountrySkip()
            }
        }, 400L)
    }

    private fun handleCountrySkip() {
        if (mainViewModel.shouldShowAgreement()) {
            val navigationResult = when (mainViewModel.getIssuingCountryNavigationDestinationUseCase().execute()) {

                CountrySkippingNavigationEnum.REDIRECT_TO_ISSUING_COUNTRY -> {
                    // The !! assumes the use case exists whenever the agreement is shown; a null
                    // here throws a NullPointerException before the country selection flag is set.
                    mainViewModel.getDocumentAnalyzationUseCase()!!.apply {
                        zoomIdCheckInitialization = ZoomIdCheckInitializationParentVC.CountrySelection

                    }
                    mainViewModel.setCountrySelectionFlag(true)
                }

                CountrySkippingNavigationEnum.REDIRECT_TO_SPLASH_SCREEN -> {
                    mainViewModel.getDocumentAnalyzationUseCase()!!.apply {
                        zoomIdCheckInitialization = ZoomIdCheckInitializationParentVC.SplashScreen

                    }
                    // The session is started before navigating, so the next screen sees it as
                    // already started.
                    mainViewModel.startIdentificationSession()
                    navigateToNext()
                }

                CountrySkippingNavigationEnum.REDIRECT_TO_DOCUMENT_SELECT -> {
                    // No navigation or session start happens on this path; the flow stays where it
                    // is and only the error is reported.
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

                CountrySkippingNavigationEnum.REDIRECT_TO_SPLASH_SKIPPING -> {
                    mainViewModel.getDocumentAnalyzationUseCase()!!.apply {
                        zoomIdCheckInitialization = ZoomIdCheckInitializationParentVC.SplashScreen

                    }
                    mainViewModel.startIdentificationSession()
                    // Unlike the splash case, this advances through the view model's own step
                    // logic instead of navigateToNext.
                    mainViewModel.proceedToNextStep()
                }

            }
            // Passing the when result here makes the when an expression, so adding a new
            // CountrySkippingNavigationEnum value fails to compile until it is handled.
            ExhaustiveHelper.exhaustive(navigationResult)
        } else {
            // Without the agreement there is no country skip decision, and the flow goes straight
            // to document selection or its skip.
            navigateToNext()
        }

    }


    lateinit var router: MainFragmentNavigator

    fun initRouter(showIdentificationInitial: Boolean) {
        router = MainFragmentNavigator(showIdentificationInitial)
    }

    fun observeDocumentSelection() {
        // A true value shows authentication and a false value shows the splash screen. A null
        // value is ignored, so it never changes the screen.
        mainViewModel.getAppBackgroundFlag().observe(this, Observer { value ->
            val isIdCheckingEnabled = mainViewModel.getDocumentAnalyzationUseCase()?.isZoomIdCheckEnabled
                ?: false
            value?.let {
                if (it) {
                    if (mainViewModel.isDesignV2FlowEnabled()) {
                        router.showAuthenticationWithAnimation(supportFragmentManager, isIdCheckingEnabled)
                        // Only the V2 path clears the pending session flag; the older path leaves
                        // it as it was.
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

    fun observeDocumentCameraSession() {
        mainViewModel.getDocumentCameraSessionState().observe(this, Observer {
            it?.let { flag ->
                if (flag) {
                    router.showDocumentsCameraSession(supportFragmentManager, mainViewModel.isFaceStepDone())
                } else {
                    router.hideDocumentsCameraSession(supportFragmentManager)
                }
            }
        })
    }

    fun observeFaceCameraSession() {
        mainViewModel.getFaceSessionState().observe(this, Observer {
            it?.let { flag ->
                if (flag) {
                    // The animated entry is used only for a V2 flow whose session has not started
                    // yet; a resumed session opens without the animation.
                    if (mainViewModel.isDesignV2FlowEnabled() && mainViewModel.isSessionNotStarted()) {
                        router.showAuthenticationWithAnimation(supportFragmentManager)
                    } else {
                        router.showAuthentication(supportFragmentManager)
                    }
                } else {
                    // The stored agreement selection is cleared before authentication is hidden,
                    // so a later show starts with no selection.
                    AgreementDataHolder.SelectionLiveDataHolder.clear()
                    router.hideAuthentication(supportFragmentManager)
                }
            }
        })
        // Only true values act here; false is ignored, unlike the paired show and hide observers.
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

    fun observeLanguageUpdate() {
        mainViewModel.getLanguageState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showLanguageSelection(supportFragmentManager)
                else router.hideLanguageSelection(supportFragmentManager)
            }
        })
    }

    fun observeIdentificationState() {
        mainViewModel.getIdentificationState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showSuccessResults(supportFragmentManager)
                else router.hideFaceResult(supportFragmentManager)
            }
        })
    }

    fun observeBankIdentificationState() {
        mainViewModel.getConfirmationState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showConfirmationFragment(supportFragmentManager)
                else router.hideConfirmationFragment(supportFragmentManager)
            }
        })
    }

    fun observeIdCheckToBack() {
        mainViewModel.getIdCheckBackState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) {
                    router.showAuthenticationSecondary(supportFragmentManager)
                } else {
                    // Going back from the ID check does not route directly. It waits for the
                    // delayed splash check instead.
                    scheduleSplashCheck(supportFragmentManager)
                }

            }
        })
    }

    fun observeSheetDismiss() {
        // EventObserver is used here, so each result event triggers the camera permission screen
        // once.
        mainViewModel.getDocumentResultEventLiveData().observe(this, EventObserver { event ->
            if (event) router.showCameraPermission(supportFragmentManager)
        })
    }

    fun observeSheetState() {
        mainViewModel.getFaceCaptureRequest().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showFaceCameraSession(supportFragmentManager)
            }
        })
    }

    fun observeSheetResultState() {
        mainViewModel.getFaceResultState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) {
                    router.showFaceResult(supportFragmentManager)
                    // Showing the face result also switches the preview to the face camera; hiding
                    // the face session switches it back to the document camera.
                    mainViewModel.showFaceCameraPreview()
                } else {
                    router.hideFaceCameraSession(supportFragmentManager)
                    mainViewModel.showDocumentCameraPreview()
                }
            }
        })
    }

    fun observeProgressBarDialog() {
        mainViewModel.getUploadState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showUploadPhoto(supportFragmentManager)
                else router.hideUploadPhoto(supportFragmentManager)
            }
        })
    }

    fun observeSheetResultToSheetState() {
        mainViewModel.getCameraPreviewState().observe(this, Observer<Boolean> { event ->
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

    fun observeSheetFragmentState() {
        mainViewModel.getDocumentPhotoState().observe(this, Observer<Boolean> { event ->
            event?.let {
                if (event) router.showDocumentScanning(supportFragmentManager)
                else router.hideDocumentScanning(supportFragmentManager)
            }
        })
    }

    fun observeSheetStateEvent() {
        mainViewModel.getWaitingFragmentEvent().observe(this, EventObserver {
            if (it is CustomWaitingFragment.FragmentProvided) {
                router.showAuthenticationFragment(
                    supportFragmentManager,
                    fragment = it.fragment
                )
            }
        })
    }

    fun observeSelectionState() {
        mainViewModel.getDocumentSelectionEvent().observe(this, Observer<Boolean> { event ->
            if (event != null && event) router.showDocumentSelection(supportFragmentManager)
        })
    }

    fun clearFlags() {
        // This writes the LiveData value directly, so it must run on the main thread.
        mainViewModel.getCameraPreviewState().value = false
        mainViewModel.setFaceStepVisible(false)
        mainViewModel.setDocumentStepVisible(false)
        mainViewModel.setCountryPending(false)
        mainViewModel.setDocumentPreviewVisible(false)
        mainViewModel.setResultsVisible(false)
    }

    fun resetFlow() {
        // Without the agreement screen, resetting moves straight on. With it, the flow waits for
        // the agreement step.
        if (!mainViewModel.shouldShowAgreement()) {
            navigateToNext()
        }
        // Flags are cleared after navigation is triggered; both happen in the same call, before
        // any observer reacts.
        clearFlags()
        mainViewModel.updateCountryPending(false)
        mainViewModel.updateCountrySelectionFlag(false)
    }

     /**
      * The older design always shows document selection; only V2 may skip it.
      */
     fun navigateToNext() {
        if (mainViewModel.isDesignV2FlowEnabled()) {
            // When the use case is null, neither branch matches and nothing is navigated; this
            // when is a statement, so the null case needs no else.
            when (mainViewModel.getDocumentAnalyzationUseCase()?.isDocumentSelectionSkipped) {
                true -> {
                    mainViewModel.getDocumentAnalyzationUseCase()!!.apply {
                        zoomIdCheckInitialization  = ZoomIdCheckInitializationParentVC.SplashScreen
                    }
                    // This always takes the first available document type, so an empty list throws
                    // IndexOutOfBoundsException here rather than falling back to document
                    // selection.
                    mainViewModel.setDocumentAndNavigate(mainViewModel.getDocumentAnalyzationUseCase()!!.getAvailableDocumentTypes()[0])
                }
                false -> router.replaceWithDocumentSelection(supportFragmentManager)
            }
        } else {
            router.replaceWithDocumentSelection(supportFragmentManager)
        }
    }

}
