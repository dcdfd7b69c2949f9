package app.identification.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.camera.capture.CroppingAreaHolder
import app.camera.capture.PhotoCropper
import app.core.utils.GallazaErrorFactory
import app.di.ApiServiceProvider
import app.di.ServiceContainer
import app.document.mapping.CurrentStepUiMapper
import app.gallaza.liveness.navigation.FlowDestination
import app.identification.callbacks.delivery.ResultsDataListener
import app.identification.details.IdentificationUserDetails
import app.identification.flow.DocumentView
import app.identification.flow2.SessionCountdownTimer
import app.identification.mapping.RetakeStepMapper
import app.identification.result.IdentificationResult
import app.identify.document.update.DocumentUpdateState
import app.identify.document.update.DocumentUpdateStatus
import app.initialloading.InitialLoadingData
import app.session.state.SessionStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackControllerAfterSDKCloses
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.camerasession.domain.model.event.Result2
import com.gallaza.gallazaSdk.camerasession.ui.model.CameraButtonsState
import com.gallaza.gallazaSdk.camerasession.ui.model.CameraPreviewState
import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel
import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraLibraryEnum
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CaptureState
import com.gallaza.idenfyliveness.Result
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationStep
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import com.gallaza.gallazaSdk.uicomponents.uploadviewcropping.InstaCropperView
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.CurrentStepUIViewModel
import com.gallaza.idenfysdk.core.extensions.livedataextensions.Event
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.networking.Resource
import com.gallaza.idenfysdk.core.networking.models.requestBodies.CountrySetRequest
import com.gallaza.idenfysdk.core.networking.models.requestBodies.DocumentTypeRequest
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import io.fotoapparat.result.BitmapPhoto
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The flow's shared state, one per main activity: the settings, the services of the container
 * and the LiveData that the activity turns into screens.
 */
class IdentificationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Three disposables with separate lifetimes, all cleared in onCleared. libraryDisposable holds
     * the onboarding, error and analysis subscriptions.
     */
    private val libraryDisposable = CompositeDisposable()
    private val sessionDisposable = CompositeDisposable()
    private val lifecycleDisposable = CompositeDisposable()
    /**
     * MainScope runs on the main dispatcher, so processPhoto and the uploads start on the main
     * thread. It is cancelled in onCleared.
     */
    private val scope = MainScope()

    /**
     * The container receives the same disposables that onCleared clears.
     */
    val diProvider = ServiceContainer(
        application, ApiServiceProvider(application), libraryDisposable, sessionDisposable, lifecycleDisposable
    )

    // region Settings
    lateinit var gallazaSettings: GallazaSettings
        private set
    lateinit var internalSettings: GallazaInternalSettings
        private set

    /**
     * gallazaSettings and internalSettings are lateinit, so reading this or any getter built on
     * them before initialize throws.
     */
    val isDesignV2FlowEnabled get() = gallazaSettings.isDesignV2FlowEnabled

    fun shouldShowAgreement() = gallazaSettings.setupAgreementFragment

    // The host's logging callback
    val loggingHandler get() = GallazaController.getInstance().gallazaLoggingHandler
    // endregion

    // region Services; those built on the user details stay null until the onboarding data is loaded
    var userDetails: IdentificationUserDetails? = null
        private set

    /**
     * These return null until fetchCountriesList has stored the user details, so callers must
     * handle null.
     */
    val documentAnalysisUseCase get() = userDetails?.let { diProvider.identificationSessionActions }
    val faceStepsUseCase get() = userDetails?.let { diProvider.identificationFlow }
    val identificationStepsUseCase get() = userDetails?.let { diProvider.manualIdentificationPresenter }
    val documentAnalysisLiveData get() = userDetails?.let { diProvider.identificationResultsHolder }
    val documentStepsNavigationUseCase: DocumentView? get() = userDetails?.let { diProvider.identificationFlowPresenter }
    val documentSelectionNavigator get() = userDetails?.let { diProvider.documentSelectionNavigator }
    /**
     * Unlike those above, these do not wait for the user details.
     */
    val cameraSessionBackActionUseCase get() = diProvider.backActionResolver
    fun getIssuingCountryNavigationDestinationUseCase() = diProvider.countrySkippingNavigator
    val handleBackActionUseCase get() = diProvider.userDetailsNavigation
    val identificationStepsStateUIUseCase get() = diProvider.photoUploadStateHolder
    val storeIdentificationCallbackStatus get() = diProvider.authenticationResultStore
    val identificationStatusOnSavedInstanceUseCase get() = diProvider.delayScheduler.identificationResultStateSaver
    val identificationStatusAfterRestorationUseCase get() = diProvider.delayScheduler.identificationResultStore
    val callbacksHandlingUseCase get() = diProvider.delayScheduler.callbacksDelivery
    internal val identificationResultsService get() = diProvider.navigationResolver
    val photoCropper = PhotoCropper()
    // endregion

    // region State the activity turns into screens
    val countrySelectionFlag = MutableLiveData<Boolean>()
    private val appBackgroundFlag = MutableLiveData<Boolean>()
    private val idCheckBackState = MutableLiveData<Boolean>()
    private val faceStateFlag = MutableLiveData<Boolean>()
    private val faceSessionState = MutableLiveData<Boolean>()
    private val documentCameraSessionState = MutableLiveData<Boolean>()
    private val languageState = MutableLiveData<Boolean>()
    private val identificationState = MutableLiveData<Boolean>()
    private val confirmationState = MutableLiveData<Boolean>()
    private val faceResultState = MutableLiveData<Boolean>()
    private val uploadState = MutableLiveData<Boolean>()
    private val documentPhotoState = MutableLiveData<Boolean>()
    private val documentPreviewState = MutableLiveData<Boolean>()
    private val documentSelectionEvent = MutableLiveData<Boolean>()
    private val waitingFragmentEvent = MutableLiveData<Event<CustomWaitingFragment>>()
    val documentResultEventLiveData = MutableLiveData<Event<Boolean>>()
    /**
     * Exposed read-only, but navigateToNextScreen casts it back to MutableLiveData to set it.
     */
    val faceCaptureRequest: LiveData<Boolean> = MutableLiveData()

    fun getAppBackgroundFlag(): LiveData<Boolean> = appBackgroundFlag
    fun getIdCheckBackState(): LiveData<Boolean> = idCheckBackState
    fun getFaceStateFlag(): LiveData<Boolean> = faceStateFlag
    fun getFaceSessionState(): LiveData<Boolean> = faceSessionState
    fun getDocumentCameraSessionState(): LiveData<Boolean> = documentCameraSessionState
    fun getLanguageState(): LiveData<Boolean> = languageState
    fun getIdentificationState(): LiveData<Boolean> = identificationState
    fun getConfirmationState(): LiveData<Boolean> = confirmationState
    fun getFaceResultState(): LiveData<Boolean> = faceResultState
    fun getUploadState(): LiveData<Boolean> = uploadState
    fun getDocumentPhotoState(): LiveData<Boolean> = documentPhotoState
    fun getDocumentSelectionEvent(): LiveData<Boolean> = documentSelectionEvent
    fun getWaitingFragmentEvent(): LiveData<Event<CustomWaitingFragment>> = waitingFragmentEvent

    // The document photo result screen: shown once a document photo is taken
    fun getDocumentPhotoTakenLiveData() = documentPreviewState

    fun setCountrySelectionFlag(flag: Boolean) {
        countrySelectionFlag.value = flag
        // Country selection is the initial screen; a session starts anew from there
        if (flag) {
            // Needs initialize to have run, since internalSettings is lateinit.
            internalSettings.isSessionsStarted = false
            faceStateFlag.value = true
        }
    }
    fun setCountryPending(pending: Boolean) {
        confirmationState.value = pending
    }
    fun setDocumentStepVisible(visible: Boolean) {
        documentCameraSessionState.value = visible
    }
    fun setFaceStepVisible(visible: Boolean) {
        faceResultState.value = visible
    }
    fun setDocumentPreviewVisible(visible: Boolean) {
        documentPhotoState.value = visible
    }
    fun setResultsVisible(visible: Boolean) {
        identificationState.value = visible
    }
    fun setAuthenticationVisible(visible: Boolean) {
        faceSessionState.value = visible
    }
    fun setUploadRequested(requested: Boolean) {
        uploadState.value = requested
    }

    // Results shown: nothing is pending any more, the progress goes
    fun setSessionPending(pending: Boolean) {
        loadingLiveData.value = pending
    }

    // Closing from the camera asks the user first (GallazaResultActivity's close dialog)
    fun setSessionClosed(closed: Boolean) {
        // False leaves stepsLiveData untouched.
        if (closed) stepsLiveData.value = SessionStatus.CloseRequested
    }

    // The language selection screen
    var isLanguageSelectionVisible: Boolean
        get() = languageState.value == true
        set(enabled) {
            languageState.value = enabled
        }
    fun handleInitialScreenClosed() {
        isLanguageSelectionVisible = false
    }

    // The screen that opened the language selection
    var fragmentTag: String? = null

    val isLanguageSelectionNeeded get() = gallazaSettings.gallazaUISettingsV2.isLanguageSelectionNeeded
    // endregion

    // region Results and errors
    val gallazaErrorLiveData = MutableLiveData<GallazaError>()
    val authenticationResultLiveData = MutableLiveData<AuthenticationResultResponseInternal>()
    val stepsLiveData = MutableLiveData<SessionStatus>()
    // The activity reads this as "a final response was already delivered" (its logs say
    // responseEventOccured)
    val faceCameraActive get() = responseEvent
    private var cameraActive = false
    private var responseEvent = false
    private var terminateWithoutWaiting = false
    // The results screen has left
    var reviewDetached = false

    fun showError(error: GallazaError) {
        gallazaErrorLiveData.value = error
    }
    fun setAuthenticationResult(result: AuthenticationResultResponseInternal) {
        authenticationResultLiveData.value = result
    }
    fun setResponseEventOccured(occured: Boolean) {
        responseEvent = occured
    }
    fun setTerminateWithoutWaitingResult(terminate: Boolean) {
        terminateWithoutWaiting = terminate
    }
    fun setDetached(detached: Boolean) {
        reviewDetached = detached
    }
    // The user's exit cancels the identification at the backend, which then hands the result on
    fun onUserExitEvent() = diProvider.cancelIdentificationController.run()
    // endregion

    // region Session, onboarding and document
    val initialLoadingLiveData = MutableLiveData<Resource<InitialLoadingData>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val sessionEndedLiveData = MutableLiveData<Boolean>()
    val countriesLiveData = MutableLiveData<Resource<List<CountryModel>>>()
    private val documentTypesLiveData = MutableLiveData<List<DocumentTypeClass>>()
    fun getDocumentTypesLiveData(): LiveData<List<DocumentTypeClass>> = documentTypesLiveData
    val dismissLiveData = MutableLiveData<Boolean>()
    val cameraSessionEvents = MutableLiveData<Event<Boolean>>()
    val documentEventLiveData = MutableLiveData<Event<DocumentUpdateStatus>>()
    val documentAnalysisStateLiveData = MutableLiveData<DocumentUpdateState>()
    val documentLiveEvent = MutableLiveData<Event<FlowDestination>>()
    val livenessEventLiveData = MutableLiveData<Event<ZoomIdCheckInitializationStep>>()
    var partnerInfo: PartnerInfo? = null
        private set
    var country: CountryModel? = null
        set(value) {
            field = value
            // Only a non-null country is sent to the server; assigning null just clears it here.
            if (value != null) setIssuingCountry(value)
        }
    var currentDocumentType: DocumentTypeClass? = null
        private set
    val isDocumentSelectionNeeded get() = currentDocumentType == null
    val retakeStepsList = ArrayList<String>()

    /**
     * Settings first; the onboarding data is loaded once per view model, so a recreated activity
     * keeps the state it had. The splash screen shows while it loads.
     */
    fun initialize(
        settings: GallazaSettings,
        internal: GallazaInternalSettings,
        restored: Boolean,
        resultsListener: ResultsDataListener
    ) {
        gallazaSettings = settings
        internalSettings = internal
        internal.gallazaInitializationMethod = settings.gallazaInitializationMethod
        internal.setupAgreementFragment = settings.setupAgreementFragment
        diProvider.storeUserDetails.applySettings(settings, internal)
        callbacksHandlingUseCase.addListener(resultsListener)
        // Settings and the results listener are applied on every call; the rest runs once.
        // fetchCountriesList sets the loading value synchronously, so a second call during loading
        // also stops here.
        if (initialLoadingLiveData.value != null) return
        // A restored activity keeps the background flag it had.
        if (!restored) appBackgroundFlag.value = false
        // Errors from the store reach showError on the main thread, as LiveData.value requires.
        libraryDisposable.add(diProvider.errorStoreHolder.identifierSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showError(GallazaErrorFactory.createError(it, getApplication())) })
        diProvider.deviceTypeRegistrar.registerDeviceType()
        fetchCountriesList()
    }

    /**
     * Loads the documents, the partner info, the country by IP and the countries; then the user
     * details are set up and the activity decides where the flow starts.
     */
    fun fetchCountriesList() {
        // Set before subscribing, so initialize's guard sees it even before the data arrives.
        initialLoadingLiveData.value = Resource.loading(null)
        libraryDisposable.add(diProvider.onboardingDataLoader.loadOnboardingData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                partnerInfo = data.partnerInfo
                // The holder is initialised before userDetails is read from it. The services gated
                // on userDetails become non-null only after this.
                diProvider.userDetailsHolder.initialize(
                    gallazaSettings, data.partnerInfo, diProvider.storeUserDetails, data.documentTypes.toMutableList()
                )
                userDetails = diProvider.userDetailsHolder.userDetailsService
                // The manual review poll asks nothing until it has the details (nothing handed them over)
                diProvider.manualIdentificationPresenter.setUserDetails(diProvider.userDetailsHolder.userDetailsService)
                // The formatter puts the IP country first, drops the partner's excluded countries and hands
                // the partner's country to the agreement
                countriesLiveData.value = Resource.success(app.countries.CountriesFormatter(app.agreement.store.AgreementDataHolder).formatCountries(
                    data.partnerInfo.countriesBlacklist, data.countriesList.toMutableList(), data.countyCodeFromIP.countryCode ?: "", data.partnerInfo.country
                ).countriesList)
                // initialLoadingLiveData turns to success only after the countries and document
                // types are set, so its observers can read them.
                documentTypesLiveData.value = data.documentTypes
                initialLoadingLiveData.value = Resource.success(data)
                idCheckBackState.value = false
            }, { diProvider.identifierRedirector.handleError(it) })
        )
    }

    /**
     * No user details counts as not started.
     */
    fun isSessionNotStarted() = userDetails?.isSessionNotStarted ?: true

    // The flow is past its initial screen once the session has started
    val isFaceStepDone: Boolean? get() = userDetails?.isSessionNotStarted?.not()

    fun startIdentificationSession() {
        diProvider.sessionStarter.startSession(gallazaSettings.token, libraryDisposable)
    }

    fun setIssuingCountry(model: CountryModel) {
        // Tied to sessionDisposable, not libraryDisposable.
        diProvider.countrySelector.setCountry(CountrySetRequest(gallazaSettings.token, model.countryCode), sessionDisposable)
    }

    fun clearDocumentSelection() {
        currentDocumentType = null
    }

    fun clearDocumentState() {
        currentDocumentType = null
        diProvider.documentTypePresenter.clearSession()
    }

    fun markInitialViewClosed() {
        faceStateFlag.value = false
    }

    fun resetAgreement() {
        dismissLiveData.value = false
    }
    fun requestAgreementData() {
        dismissLiveData.value = true
    }
    fun setFragmentDestroyed(destroyed: Boolean) {
        // Only true clears the value to null; false leaves it as it is.
        if (destroyed) dismissLiveData.value = null
    }
    // A country was picked on the initial screen and is being confirmed
    private var initialLoading = false
    fun setInitialLoading(loading: Boolean) {
        initialLoading = loading
    }

    /**
     * The chosen document is sent to the server; the confirmation screen comes first when the
     * partner needs it, the capture otherwise.
     */
    fun setDocumentAndNavigate(documentTypeClass: DocumentTypeClass) {
        // Starts the session again on every call, before the document type is sent.
        startIdentificationSession()
        currentDocumentType = documentTypeClass
        diProvider.documentTypePresenter.requestDocumentType(
            documentTypeClass, DocumentTypeRequest(gallazaSettings.token, documentTypeClass.documentTypeEnum.toString()), sessionDisposable
        )
        // Only an explicit true opens confirmation. With no user details the flow goes straight to
        // the next screen.
        if (userDetails?.isConfirmationNeeded() == true) confirmationState.value = true else navigateToNextScreen()
    }

    /**
     * Opens the capture of the current step: the face camera for the face step, the document camera
     * for the others, the results once no step is left.
     */
    fun navigateToNextScreen() {
        // Confirmation is closed first on every path.
        confirmationState.value = false
        val step = currentDocumentType?.currentStep
        // The skip-results case must stay before the plain null case, which would otherwise catch
        // every finished document.
        when {
            // The partner skips the wait for results: the host's waiting screen takes their place
            step == null && currentDocumentType?.let { userDetails?.shouldSkipResultsForStep(it) } == true ->
                waitingFragmentEvent.value = Event(GallazaCallbackControllerAfterSDKCloses.onGallazaFlowFinished(true))
            step == null -> appBackgroundFlag.value = true
            step == Step.FACE.toString() -> (faceCaptureRequest as MutableLiveData).value = true
            else -> documentCameraSessionState.value = true
        }
        // With no step left, currentStepLiveData keeps its last value. stepMapper throws if
        // partnerInfo is not yet loaded.
        step?.let { currentStepLiveData.value = stepMapper().prepareViewModel(it, currentDocumentType?.documentTypeEnum) }
    }

    // Without document selection the first document is taken
    fun proceedToNextStep() {
        val first = userDetails?.availableDocumentsTypes?.firstOrNull()
        // Set before navigating, so the first FRONT photo taken goes to analyseFront instead of
        // advancing the step.
        analysing = true
        if (currentDocumentType == null && first != null) setDocumentAndNavigate(first) else navigateToNextScreen()
        // The front processing id the session has before the capture, so that the analysis waits for the new front
        diProvider.documentAnalyzationPresenter.start()
    }

    // The camera for analysis: the front's analysis (document/get) tells the document, shown for confirmation
    private var analysing = false

    /**
     * The analysis dialog (DocumentAnalysisController's Failure state) covers the photo's buttons
     * while document/get is polled; the document read is then confirmed (ConfirmationFragment)
     * before the next step, a failed analysis offers a new try.
     */
    private fun analyseFront(bitmap: Bitmap) {
        documentAnalysisStateLiveData.value = DocumentUpdateState.Failure
        // take(1) handles one result per front photo, and each call adds a new subscription.
        libraryDisposable.add(diProvider.documentAnalysisManager.getResultsSubject().take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                if (result is IdentificationResult.Success) {
                    // Only a success clears analysing. After any other result the next FRONT photo
                    // is analysed again.
                    analysing = false
                    documentAnalysisStateLiveData.value = DocumentUpdateState.Success(result.updatedDocument)
                    // The analysed document replaces the current one, so its steps decide what
                    // comes next.
                    currentDocumentType = result.updatedDocument
                    documentPreviewState.value = false
                    documentCameraSessionState.value = false
                    confirmationState.value = true
                } else documentAnalysisStateLiveData.value = DocumentUpdateState.Cancelled
            })
        // Submitted after the subscription exists, so the result it produces has a subscriber.
        diProvider.documentAnalysisManager.submitBitmap(bitmap)
    }

    /**
     * partnerInfo!! throws until the onboarding data is loaded.
     */
    private fun stepMapper() = CurrentStepUiMapper(
        shouldShowInstructions, gallazaSettings.gallazaUISettings, partnerInfo!!
    )

    fun onBackButtonPressed(pressed: Boolean) {
        // A back press closes confirmation and returns to document selection; false does the
        // reverse.
        confirmationState.value = !pressed
        // Back to the document selection, which the camera for analysis had not shown
        documentSelectionEvent.value = pressed
    }

    fun navigateToStart(start: Boolean) {
        confirmationState.value = false
        setCountrySelectionFlag(start)
    }

    fun getCurrentStepName() = currentDocumentType?.currentStep

    fun getRetakeStepsList(retakeSteps: RetakeSteps) = RetakeStepMapper().mapFailedSteps(retakeSteps)

    fun setupStepsForCurrentDocument(steps: List<String>) {
        retakeStepsList.clear()
        retakeStepsList.addAll(steps)
        // retakeStepsList keeps its own copy. With no current document nothing else changes.
        currentDocumentType = currentDocumentType?.let { DocumentTypeClass(it.documentTypeEnum, steps, steps.toMutableList()) }
    }

    fun refreshDocumentSteps() {
        currentDocumentType?.let { diProvider.identificationFlowPresenter.showDocumentTypeSelected(it) }
    }


    fun resetLivenessState() {
        livenessEventLiveData.value = null
    }
    // endregion

    // region Camera
    val currentStepLiveData = MutableLiveData<CurrentStepUIViewModel>()
    val cameraButtonsState = MutableLiveData<CameraButtonsState>()
    private val cameraPreviewStateLiveData = MutableLiveData<CameraPreviewState>()
    fun getCameraPreviewStateLiveData(): LiveData<CameraPreviewState> = cameraPreviewStateLiveData
    val cameraSessionResultLiveData = MutableLiveData<Result2<CameraSessionImageResult>>()
    val recordingPreview = MutableLiveData<Boolean>()
    val recordingEnabled get() = partnerInfo?.recordIdentification == true
    private val imageVisibilityLiveData = MutableLiveData<Boolean>()
    fun getImageVisibilityLiveData(): LiveData<Boolean> = imageVisibilityLiveData
    private val documentCaptureLiveData = MutableLiveData<Boolean>()
    fun getDocumentCaptureLiveData(): LiveData<Boolean> = documentCaptureLiveData
    val cameraPhotoLiveData = MutableLiveData<Boolean>()
    val cameraSessionStateLiveData = MutableLiveData<Boolean>()
    private val faceInstructionsLiveData = MutableLiveData<Boolean>()
    fun getFaceInstructionsLiveData(): LiveData<Boolean> = faceInstructionsLiveData
    private val instructionsHiddenLiveData = MutableLiveData<Boolean>()
    fun getInstructionsHiddenLiveData(): LiveData<Boolean> = instructionsHiddenLiveData
    private val photoAccepted = MutableLiveData<Boolean>()
    fun photoAcceptedLiveData() = photoAccepted
    val uriLiveData = MutableLiveData<Uri>()
    val uploadConfirmedLiveData = MutableLiveData<Boolean>()
    /**
     * A null areInstructionsNeeded counts as false.
     */
    val shouldShowInstructions get() = gallazaSettings.gallazaUISettings.areInstructionsNeeded == true
    // A country picked in the legacy country dialog sets it, which closes the dialog
    var recreatedFlag = false
        set(value) {
            field = value
            // Setting true requests the dismiss; false leaves dismissLiveData unchanged.
            if (value) dismissLiveData.value = true
        }
    var cameraRestarted = false
    private val croppingArea = CroppingAreaHolder()
    // The document frame on the preview; none yet before the camera measures it
    private var bounds = DocumentBoundsModel(0, 0, 0, 0)
    val documentBounds get() = bounds
    private var cameraRetries = 0

    fun setDocumentBounds(bounds: DocumentBoundsModel) {
        this.bounds = bounds
    }
    fun setBoxLeft(left: Int) = croppingArea.setLeft(left.toFloat())
    fun setBoxTop(top: Int) = croppingArea.setTop(top.toFloat())
    fun setBoxWidth(width: Int) = croppingArea.setRight(width.toFloat())
    private var boxRotation = 0
    fun setBoxRotation(rotation: Int) {
        boxRotation = rotation
    }
    fun setSheetOffset(offset: Float) = croppingArea.setLeft(offset)
    fun setSheetTop(top: Float) = croppingArea.setTop(top)
    fun setSheetWidth(width: Float) = croppingArea.setRight(width)
    fun setSheetBottom(bottom: Float) = croppingArea.setBottom(bottom)

    fun isFaceStep() = getCurrentStepName() == Step.FACE.toString()

    /**
     * The photo is cropped to the frame; the camera screen then opens its result screen
     * (DocumentCameraFragment.onPhotoTaken, FaceCameraFragment).
     */
    fun takePhoto(
        photo: BitmapPhoto,
        viewFinderSize: CameraViewSize,
        photoToCroppingType: PhotoToCroppingType,
        liveSession: Boolean,
        imageCropRatio: Double = 1.0,
        cameraLibraryEnum: CaptureState
    ) {
        // Loading is set synchronously, before the coroutine starts, so observers show the spinner
        // at once.
        cameraSessionResultLiveData.value = Result2.Loading()
        scope.launch {
            processPhoto(
                this@IdentificationViewModel, croppingArea.croppingArea, photo, viewFinderSize, photoToCroppingType,
                gallazaSettings, imageCropRatio, cameraLibraryEnum, liveSession, getCurrentStepName(), null,
                documentBounds, false
            )
        }
    }

    /**
     * An accepted document photo is uploaded and the next step opens.
     */
    fun onDocumentPhotoTaken(bitmap: Bitmap, isFileUpload: Boolean) {
        // Without a current document or step, the photo is dropped silently.
        val document = currentDocumentType ?: return
        val step = document.currentStep ?: return
        // The upload starts before the analysis check, so an analysed front photo is uploaded too.
        scope.launch {
            diProvider.photoUploadCoordinator.uploadPhoto(this, bitmap, isFileUpload, step, document.originalStepList)
        }
        // An analysed front returns before the step index moves; on success analyseFront replaces
        // the document.
        if (analysing && step == Step.FRONT.toString()) return analyseFront(bitmap)
        // Advanced before navigateToNextScreen so that it reads the next step.
        // navigateToNextScreen treats a null step as the end of the document.
        document.currentStepIndex++
        documentPreviewState.value = false
        documentCameraSessionState.value = false
        // After the face step, the face and results screens are closed as well.
        if (step == Step.FACE.toString()) {
            setFaceStepVisible(false)
            setResultsVisible(false)
        }
        navigateToNextScreen()
    }

    fun onDocumentPhotoReady(bitmap: Bitmap) {
        documentPhotoState.value = false
        onDocumentPhotoTaken(bitmap, false)
    }

    fun createBitmapCallback() = InstaCropperView.BitmapCallback { bitmap ->
        if (bitmap != null) onDocumentPhotoTaken(bitmap, true)
    }

    // The result screens call it once their photo is shown; the camera beneath keeps its placeholder over the preview
    fun showDocumentCameraOverlay() {
        imageVisibilityLiveData.value = true
    }
    fun showDocumentCameraPreview() {
        imageVisibilityLiveData.value = false
    }
    fun showFaceCameraPreview() {
        imageVisibilityLiveData.value = true
    }
    fun showLoadingOverlay() {
        documentCaptureLiveData.value = false
    }

    /**
     * With a limit of 3, retries are allowed while 0, 1 or 2 have been counted. The count is never
     * reset here.
     */
    fun canRetryDocument() = cameraRetries < MAX_CAMERA_RETRIES
    /**
     * Face and document share one retry count.
     */
    fun canRetryFace() = canRetryDocument()
    fun retryDocumentCapture(retry: Boolean) {
        // Only a retry counts; false just clears cameraRestarted.
        if (retry) cameraRetries++
        cameraRestarted = retry
    }
    fun setRetryingFace(retry: Boolean) = retryDocumentCapture(retry)
    /**
     * A capture error uses up one retry and marks the camera restarted.
     */
    fun onCaptureError() = retryDocumentCapture(true)

    fun setImageUri(uri: Uri?) {
        uriLiveData.value = uri
    }
    fun setPhotoTaken(taken: Boolean) {
        uploadState.value = taken
    }
    fun setCameraActive(active: Boolean) {
        cameraActive = active
    }
    fun setRecordingActive(active: Boolean) {
        recordingPreview.value = active
    }
    fun startRecording() = setRecordingActive(true)
    // The document camera sets it when its view exists and clears it for the gallery; upload is enabled while it is on
    fun setSessionLoading(active: Boolean) {
        documentCaptureLiveData.value = active
    }
    fun setUploadFinished(finished: Boolean) {
        uploadConfirmedLiveData.value = finished
    }
    fun setGalleryOpened(opened: Boolean) {
        cameraRestarted = opened
    }
    fun setImageAnalysisEnabled(enabled: Boolean) {
        cameraSessionStateLiveData.value = enabled
    }

    // A frame of the recorded identification, kept under the step whose upload zips it
    fun storeRecordedIdentification(frame: ByteArray) {
        // Frames are dropped unless the partner records identifications and a step is current.
        if (recordingEnabled) getCurrentStepName()?.let { diProvider.presignedS3Uploader.savePhoto(frame, it) }
    }

    // Face step: the photo and where it came from, then its result screen
    private val livenessCheckLiveData = MutableLiveData<Result<Pair<Boolean, String>>>()
    fun getLivenessCheckLiveData(): LiveData<Result<Pair<Boolean, String>>> = livenessCheckLiveData
    private var facePhoto: BitmapPhoto? = null
    private var cameraViewSize: CameraViewSize? = null
    private var cameraLibrary: CameraLibraryEnum? = null
    private var faceImageReady = false
    private var faceRetakeRequired = false
    private var faceCaptureInProgress = false
    private var retakeInProgress = false

    fun setFacePhoto(photo: BitmapPhoto?) {
        facePhoto = photo
    }
    fun setCameraViewSize(size: CameraViewSize) {
        cameraViewSize = size
    }
    fun setCameraLibrary(library: CameraLibraryEnum) {
        cameraLibrary = library
    }
    fun setFaceImageReady(isFaceImageReady: Boolean) {
        faceImageReady = isFaceImageReady
    }
    fun isButtonsHidden() = !faceImageReady
    fun setFaceRetakeRequired(isFaceRetakeRequired: Boolean) {
        faceRetakeRequired = isFaceRetakeRequired
    }
    fun isRetakeAllowed() = !faceRetakeRequired
    fun setFaceCaptureFlag(isFaceCaptureInProgress: Boolean) {
        faceCaptureInProgress = isFaceCaptureInProgress
    }
    fun setFaceResultDisplayed(isFaceResultDisplayed: Boolean) {
        imageVisibilityLiveData.value = isFaceResultDisplayed
    }
    /**
     * postValue may be called from any thread. The value lands on the main thread later, so an
     * immediate read can see the old one.
     */
    fun postFaceResultDisplayed(displayed: Boolean) = imageVisibilityLiveData.postValue(displayed)
    fun prepareFaceCapture() {
        faceInstructionsLiveData.value = faceCaptureInProgress
    }
    fun setRetakeInProgress(inProgress: Boolean) {
        retakeInProgress = inProgress
    }

    // A retake closes the photo's result screen and goes back to its camera
    fun setRetakeVisible(isRetakeVisible: Boolean) {
        if (isRetakeVisible) setResultsVisible(false)
    }
    fun setRetakeRequested(requested: Boolean) {
        // Only true closes the preview; false does nothing.
        if (requested) documentPreviewState.value = false
    }
    fun setDocumentRetakeState(retake: Boolean) {
        // A retake clears recreatedFlag. Ending it sets the flag, which also requests the dismiss.
        recreatedFlag = !retake
    }
    // endregion

    /**
     * Puts the app's moves to and from the background on appInBackgroundLiveData; the session
     * timeout counts while it is away.
     */
    val foregroundBackgroundListener = LifecycleEventObserver { _, event ->
        when (event) {
            // ON_STOP starts the timeout, and ON_START only reports the return through
            // appInBackgroundLiveData. Other events are ignored.
            Lifecycle.Event.ON_STOP -> sessionTimeout.startTimer()
            Lifecycle.Event.ON_START -> appInBackgroundLiveData.value = true
            else -> {
            }
        }
    }
    /**
     * Declared after the listener, which works because its lambda reads these only when an event
     * arrives after construction.
     */
    val appInBackgroundLiveData = MutableLiveData<Boolean>()
    val sessionTimeout = SessionTimeout()

    /**
     * The session timeout: five minutes in the background end the session.
     */
    class SessionTimeout {
        private val timer = SessionCountdownTimer()
        fun startTimer() = timer.startTimer()
        fun cancelTimer() = timer.cancelTimer()
        fun remainingMillis() = timer.remainingMillis
        fun resetTimer() {
            // Puts the timer back to TIMEOUT_MILLIS, 300000 ms.
            timer.remainingMillis = TIMEOUT_MILLIS
        }
    }

    // The names the V2 face result screen uses for the face-result state above
    val isRetakeHidden get() = !isRetakeAllowed()
    var isRetakeInProgress: Boolean
        get() = retakeInProgress
        /**
         * Renamed for the JVM because the default setter name, setRetakeInProgress, would clash
         * with the function above.
         */
        @JvmName("updateRetakeInProgress") set(value) = setRetakeInProgress(value)
    /**
     * Shares retakeInProgress with isRetakeInProgress, so setting either changes both.
     */
    var isRetakePressed: Boolean
        get() = retakeInProgress
        set(value) = setRetakeInProgress(value)
    var isFaceResultShown: Boolean
        get() = imageVisibilityLiveData.value == true
        set(value) = setFaceResultDisplayed(value)
    var isFaceResultLoaded: Boolean
        get() = imageVisibilityLiveData.value == true
        set(value) = postFaceResultDisplayed(value)
    /**
     * Reads and writes faceRetakeRequired, so it also drives isRetakeAllowed.
     */
    var isFaceCaptureActive: Boolean
        get() = faceRetakeRequired
        @JvmName("updateFaceCaptureActive") set(value) = setFaceRetakeRequired(value)
    /**
     * Backed by faceCaptureInProgress, which prepareFaceCapture copies to the instructions
     * LiveData.
     */
    var isFaceScreenVisible: Boolean
        get() = faceCaptureInProgress
        set(value) = setFaceCaptureFlag(value)
    /**
     * The getter is always false; setting true closes the results screen.
     */
    var isFaceRetakeActive: Boolean
        get() = false
        set(value) = setRetakeVisible(value)
    /**
     * Backed by faceImageReady, so true also shows the buttons through isButtonsHidden.
     */
    var isFaceLoading: Boolean
        get() = faceImageReady
        set(value) = setFaceImageReady(value)

    override fun onCleared() {
        scope.cancel()
        // clear disposes the subscriptions but leaves the composites usable.
        libraryDisposable.clear()
        sessionDisposable.clear()
        lifecycleDisposable.clear()
    }

    private companion object {
        const val MAX_CAMERA_RETRIES = 3
        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        const val TIMEOUT_MILLIS = 5 * 60 * 1000L
    }
}
