/*
 * Hosts the identification flow in a single activity. onCreate restores state, checks that results
 * settings exist, starts the router, picks the V2 or legacy theme and layout, and wires the
 * toolbar. It then calls a fixed sequence of observe and registration methods. Every back control
 * it creates ends in onBackPressed: the image button, the toolbar navigation icon and the
 * scanning-back callback. onStart and onStop drive the view model's optional document, face and
 * identification use cases. The fragment callbacks forward camera and scanning events to the view
 * model or to the back handler.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.gallaza.gallazaSdk.CoreSdkInitialization.FontEnum
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.idenfysdk.core.features.OnDocumentScanningFeatureListener
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallazaSdk.R
import app.document.camera.DocumentCameraFragment
import app.gallaza.review.status.AuthenticationBasicFragment.ResultsHost as AuthenticationBasicCallbacks
import app.gallaza.review.status.AuthenticationResultsFragment.HostCallbacks as AuthenticationResultsCallbacks

class GallazaMainActivity : ResultsTitle(), AuthenticationBasicCallbacks,
    AuthenticationResultsCallbacks, DocumentCameraFragment.CaptureCallback,
    OnDocumentScanningFeatureListener {
    // region Properties
    private var appBarLayout: AppBarLayout? = null
    /**
     * Each layout supplies this from a different view id. Clicks call onBackPressed, and
     * countrySelectionFlag toggles its visibility.
     */
    private var backButtonImage: AppCompatImageView? = null

    var toolbarTitle: TextView? = null
        private set

    private var documentTypeText: TextView? = null

    /**
     * Assigned only in setupToolbarAndTheme; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar

    // endregion

    var wasRestored: Boolean = false // flag to indicate if activity was restored
        private set

    /**
     * Resets the flow only when recording is enabled and the activity is being recreated from
     * saved state. A fresh start, or a restore with recording off, leaves the flow as is.
     */
    private fun restoreFlowIfNeeded(savedInstanceState: Bundle?) {
        if(gallazaMainViewModel.recordingEnabled && savedInstanceState != null) {
            resetFlow()
        }
    }

    /**
     * checkNotNull throws IllegalStateException on null, so onCreate stops before the router or UI
     * is set up.
     */
    private fun verifyResultsSettings() {
        // Identification results settings are required for the flow
        checkNotNull(gallazaMainViewModel.gallazaSettings.gallazaIdentificationResultsSettings)
    }

    /**
     * setTheme must run before setContentView for the theme to apply to the inflated views.
     * appBarLayout is found only in the legacy layout and stays null in V2, so setAppBarVisible
     * does nothing there.
     */
    private fun setupToolbarAndTheme() {
        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            setTheme(R.style.GallazaThemeV2)
            setContentView(R.layout.gallaza_activity_main_v2)
            toolbar = findViewById(R.id.gallaza_toolbar_common)
            backButtonImage = findViewById(R.id.gallaza_imageview_common_back_button)
        } else {
            setTheme(R.style.GallazaTheme)
            setContentView(R.layout.gallaza_activity_main_layout)
            appBarLayout = findViewById(R.id.gallaza_app_bar_layout_activity_main_root)
            backButtonImage = findViewById(R.id.backImage)
            toolbar = findViewById(R.id.gallaza_toolbar_activity_main_root)
        }
        toolbarTitle = findViewById(R.id.toolbar_title)
        documentTypeText = findViewById(R.id.select_document_type)

        backButtonImage?.setOnClickListener {
            onBackPressed()
        }

        // The views above must be found first, because setupToolbar and setupActionBar read
        // toolbarTitle, documentTypeText and appBarLayout.
        setupToolbar(toolbar)
        setupActionBar()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupActionBar() {
        val settings = gallazaMainViewModel.gallazaSettings
        applyCustomFonts()
        setAppBarVisible(settings.actionBarEnabled)
    }

    fun setAppBarVisible(
        visible: Boolean,
    ) {
        if (!gallazaMainViewModel.isDesignV2FlowEnabled) {
            appBarLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fonts are applied only when the controller has settings. Both views request DEFAULT_BOLD,
     * the document text through getGallazaBold and the title through getGallazaFont.
     */
    private fun applyCustomFonts() {
        val controller = GallazaController.getInstance()

        if(null != controller.settings) {
            documentTypeText?.typeface = controller.settings
                .getGallazaBold(FontEnum.DEFAULT_BOLD)
            toolbarTitle?.typeface = controller.settings.getGallazaFont(FontEnum.DEFAULT_BOLD)
        }
    }

    private fun observeBackButtonVisibility() {
        gallazaMainViewModel.countrySelectionFlag.observe(this, Observer { shouldShowBackButton  ->
            shouldShowBackButton?.let {
                if (it) {
                    backButtonImage?.visibility = View.VISIBLE
                } else {
                    backButtonImage?.visibility = View.GONE

                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This process-wide switch is set before any layout in this activity is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        wasRestored = savedInstanceState != null
        LoggingHelper.LogLifecycleInfo("onCreateCameraPreviewActivity")

        // Order matters: saved state is restored before the results-settings check and router
        // setup, and the theme and layout are in place before the observe calls run.
        restoreState(savedInstanceState)
        verifyResultsSettings()

        initRouter(isDesignV2FlowEnabled = gallazaMainViewModel.gallazaSettings.isDesignV2FlowEnabled)
        restoreFlowIfNeeded(savedInstanceState)
        setupToolbarAndTheme()
        observeFaceResultState()

        observeUploadState()
        observeLanguageUpdate()
        observeVisibility()
        observeIdentificationState()
        observeConfirmationState()
        observeLoadingState()
        observeFaceCaptureRequest()
        observeDocumentSelection()
        observeBackButtonVisibility()
        observeInternalEvents()
        observeFlowDestinations()
        observeIdCheckBack()
        observeWaitingFragment()
        observeSelectionState()
        observeHideState()

        observeDocumentCameraSession()
        observeDocumentScanningState()
        observeDocumentPhotoResultState()
        observeResults()
        observeCloseAction()
        observeSessionEvents()
        observeSessionEnd()
        registerLifecycleObserver()
        observeLifecycleResume()
        observeCameraPermissionEvent()
    }

    override fun onStart() {
        super.onStart()
        LoggingHelper.LogLifecycleInfo("onStartCameraPreviewActivity")
        // Each use case is nullable, and the safe call skips any that is absent. onStop later
        // calls clearSession and start on these same use cases.
        gallazaMainViewModel.documentAnalysisUseCase.let {
            it?.completeSession()
        }
        gallazaMainViewModel.faceStepsUseCase.let {
            it?.finish()
        }
        gallazaMainViewModel.identificationStepsUseCase.let {
            it?.retry()
        }
    }

    override fun onResume() {
        super.onResume()
        LoggingHelper.LogLifecycleInfo("onResumeCameraPreviewActivity")
    }

    override fun onStop() {
        super.onStop()
        gallazaMainViewModel.documentAnalysisUseCase.let {
            it?.clearSession()
        }
        LoggingHelper.LogLifecycleInfo("onStopCameraPreviewActivity")
        gallazaMainViewModel.faceStepsUseCase.let {
            it?.start()
        }

        gallazaMainViewModel.identificationStepsUseCase.let {
            it?.start()
        }
    }

    override fun onDestroy() {
        // Pending callbacks on the three handlers are dropped so that none runs after the activity
        // is destroyed.
        errorHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
        successHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyCameraPreviewActivity")
    }

    // region Toolbar Setup
    fun setupToolbar(
        toolbar: Toolbar?
    ) {
        // The title is reset to the document-selection text every time a toolbar is installed.
        toolbarTitle?.setText(R.string.gallaza_documents_selection_toolbar_title)
        setSupportActionBar(toolbar)
        supportActionBar?.elevation = 4f
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.title = ""
        // V2 hides the up indicator and relies on backButtonImage. Legacy shows it, and its clicks
        // reach the navigation listener set in setupToolbarAndTheme.
        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    // endregion

    // region Callbacks
    override fun onCaptureFinished(isFinished: Boolean) {
        // The isFinished flag is not read; every capture completion is handled as a back action.
        handleBackAction()
    }

    override fun OnProvideDocScanningResults(scanBitmap: Bitmap) {
        gallazaMainViewModel.onDocumentPhotoReady(scanBitmap)
    }

    /**
     * Only a true flag triggers back navigation; false is ignored.
     */
    override fun onDocScanningBackPressed(isBackPressed: Boolean) {
        if (isBackPressed) {
            onBackPressed()
        }
    }

    override fun onDocScanningDismiss(isDismissed: Boolean) {
        // Both dismiss calls run whatever the flag. getProgressDialog may return null, hence the
        // safe call.
        dismissProgress()
        getProgressDialog()?.dismiss()
    }

    override fun fragmentShouldBeSwitched() {
        // A fragment switch is signalled by marking the document step visible in the view model.
        gallazaMainViewModel.setDocumentStepVisible(true)
    }
    // endregion
}
