package app.di

import android.app.Application
import app.cache.CacheStore
import app.callback.ResultCallback
import app.core.utils.DocumentInfoFetcher
import app.data.onboarding.StoreUserDetailsImpl
import app.document.factory.OtherDocumentTypeFactory
import app.identification.results.callbacks.ImageCompressor
import app.identification.results.callbacks.UploadTask
import app.identification.results.navigation.mappings.NavigationResolver
import app.identification.state.ProcessingState
import app.inject.DelayScheduler
import app.base.defaults.SdkDefaults
import app.camera.capture.BackActionResolver
import app.camera.capture.PhotoPreparer
import app.camera.capture.PhotoUploadController
import app.camera.capture.PhotoUploadControllerImpl
import app.camera.capture.PhotoUploadCoordinator
import app.camera.capture.S3PhotoUploader
import app.camera.capture.S3PhotoUploaderImpl
import app.camera.capture.StreamPhotoUploader
import app.camera.capture.StreamPhotoUploaderImpl
import app.confirmation.navigation.IdentificationConfirmationNavigation
import app.countries.CountriesViewModel
import app.countries.CountryCodeUseCase
import app.countries.CountrySelector
import app.core.utils.PresignedUrlModelFormatter
import app.data.documenttype.DocumentTypePresenter
import app.data.onboarding.FileBitmapProcessor
import app.data.onboarding.DeviceTypeRegistrar
import app.data.onboarding.DocumentTypesFetcher
import app.data.onboarding.OnboardingDataLoader
import app.data.onboarding.PartnerInfoFetcher
import app.identification.analysis.DocumentAnalysisManager
import app.identification.analysis.DocumentAnalyzationPresenter
import app.identification.analysis.DocumentInformationUseCase
import app.identification.analysis.ObserveAnalyzationRequestUseCase
import app.identification.flow.IdentificationFlowPresenter
import app.identification.flow.IdentificationFlowPresenterImpl
import app.identification.flow2.CancelIdentificationController
import app.identification.flow2.IdentificationResultsHolder
import app.identification.flow2.IdentificationSessionActions
import app.identification.flow2.SessionStarter
import app.identification.mapping.RetakeStepMapper
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.IdentificationFlow
import app.identification.results.presenters.IdentificationFlowImpl
import app.identification.results.presenters.ManualIdentificationPresenter
import app.identification.results.presenters.ManualIdentificationPresenterImpl
import app.identification.results.presenters.PhotoUploadStateHolder
import app.identification.results.presenters.ProcessingTokenService
import app.identification.results.presenters.RedirectUrlRepository
import app.identifier.error.ErrorParser
import app.identifier.redirect.ErrorStoreHolder
import app.identifier.redirect.IdentifierRedirector
import app.identifier.store.SessionStore
import app.gallaza.mapping.CountrySkippingNavigator
import app.gallaza.mapping.DocumentSelectionNavigator
import app.liveness.di.LivenessUseCaseProvider
import app.liveness.sdk.init.LivenessPhotoUploader
import app.liveness.sdk.init.ZoomLivenessProcessor
import app.liveness.sdk.init.ZoomConfigLoader
import app.network.auth.RequestAuthenticator
import app.session.background.BackgroundPhotoUpdater
import app.session.background.BackgroundPhotoUpdaterImpl
import app.session.background.BackgroundZipPreparer
import app.session.background.ZipArchiveWriter
import app.storage.upload.CachedFileUploader
import app.upload.s3.PresignedS3Uploader
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds one lazily built instance of each service for the life of this container, so every
 * consumer that reads the same property shares one object. The three disposables are passed in
 * rather than created here, so whoever builds the container decides when their subscriptions are
 * cleared.
 */
class ServiceContainer(
    val application: Application,
    val apiServiceProvider: ApiServiceProvider,
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val identificationSessionDisposable: CompositeDisposable,
    private val lifecycleAwareCompositeDisposable: CompositeDisposable
) {

    /**
     * Shares the one sessionStore instance with uploadSettingsFactory, so both see the same
     * session state.
     */
    val sessionController: ErrorStoreHolder by lazy {
            ErrorStoreHolder(
                storeGallazaError = sessionStore
            )
        }

    val documentUploader: IdentificationSessionActions by lazy { IdentificationSessionActions(authRepository) }

    val networkConfig: IdentificationUserDetailsHolder by lazy { UserDetailsHolderProvider.instance() }

    private val cameraRepository: CacheStore by lazy { CacheStoreProvider.instance() }

    /**
     * documentRepository keeps the recorded frames, and it shares the cameraRepository cache with
     * every preparer that backgroundZipPreparer produces.
     */
    internal val documentRepository: PresignedS3Uploader by lazy {
        CachedFileUploader(
            cameraRepository, apiServiceProvider.apiService, fileStoreProvider
        )
    }

    val deviceInfoProvider: FileBitmapProcessor by lazy {
        FileBitmapProcessor(application.applicationContext)
    }

    val imageProcessor: PhotoPreparer by lazy {
        PhotoPreparer(
            deviceInfoProvider
        )
    }

    /**
     * requestFactory, eventRouter and sessionRepository form a chain: the controller needs the S3
     * uploader, which needs the stream uploader, which needs authRepository. Touching
     * requestFactory first therefore builds the whole identification flow presenter.
     */
    private val requestFactory: PhotoUploadController by lazy {
        PhotoUploadControllerImpl(
            libraryLifecycleDisposable, eventRouter, sessionRepository, settingsProvider
        )
    }

    val appPreferences: ImageCompressor by lazy {
        ImageCompressorProvider.instance()
    }

    /**
     * SdkDefaults.create() runs once, when livenessChecker is first read, and its result is kept
     * with the uploader.
     */
    val livenessChecker: LivenessPhotoUploader by lazy {
        LivenessPhotoUploader(
            authRepository, appPreferences,
            uploadSettingsFactory,
            libraryLifecycleDisposable,
            fileStoreProvider,
            SdkDefaults.create()
        )
    }

    /**
     * Several lazies in this container read one another, for example authRepository needs
     * sessionRequester and uploadSettingsFactory, and many others need authRepository. Adding a
     * dependency that leads back to a property still being initialized makes the synchronized lazy
     * re-enter its own initializer on the same thread, which Kotlin reports as a recursive
     * initialization failure, so new links should keep the graph free of cycles.
     */
    val authRepository: IdentificationFlowPresenter by lazy {
        // Receives all three disposables, while most other services get only
        // libraryLifecycleDisposable, so it can tie subscriptions to the library, the current
        // session or the lifecycle-aware scope separately.
        IdentificationFlowPresenterImpl(
            libraryLifecycleDisposable,
            lifecycleAwareCompositeDisposable,
            identificationSessionDisposable,
            networkConfig.userDetailsService,
            appPreferences,
            statusPoller,
            sessionRequester,
            RetakeStepMapper(),
            uploadSettingsFactory,
            fileStoreProvider,
            resultCallback,
            serverConfig.scheduler()
        )
    }

    /**
     * As with uploadSettingsFactory, the controller settings are captured once at first access and
     * kept for the life of the container.
     */
    private val gallazaSettingsStore: RequestAuthenticator by lazy { RequestAuthenticator(GallazaController.getInstance().settings) }

    private val tokenStorage: RedirectUrlRepository by lazy {
        RedirectUrlRepository(
            apiServiceProvider.apiService, fileStoreProvider, gallazaSettingsStore
        )
    }

    /**
     * One shared handler built with the retry delay from serverConfig; sessionRequester,
     * faceMatchProcessor and uploadSettingsFactory all receive this same instance.
     */
    private val requestHeaders: AutoIdentificationResultHandler by lazy {
        AutoIdentificationResultHandler(
            serverConfig.retryDelay()
        )
    }

    /**
     * tokenStorage and requestHeaders are the same instances passed to faceMatchProcessor and
     * uploadSettingsFactory, so state kept in them is shared across these flows.
     */
    val sessionRequester: IdentificationFlow by lazy {
        IdentificationFlowImpl(
            networkConfig.userDetailsService,
            apiServiceProvider.apiService,
            uploadSettingsFactory,
            fileStoreProvider,
            libraryLifecycleDisposable,
            tokenStorage,
            requestHeaders
        )
    }

    val accountService: ManualIdentificationPresenter by lazy {
        ManualIdentificationPresenterImpl(
            serverConfig.timer(), ErrorParser(), apiServiceProvider.apiService, fileStoreProvider
        )
    }

    val faceMatchProcessor: CancelIdentificationController by lazy {
        CancelIdentificationController(
            apiServiceProvider.apiService,
            networkConfig.userDetailsService,
            tokenStorage,
            libraryLifecycleDisposable,
            fileStoreProvider,
            uploadSettingsFactory,
            requestHeaders,
            serverConfig.scheduler()
        )
    }

    val documentCaptureProcessor: IdentificationResultsHolder by lazy {
        IdentificationResultsHolder(
            sessionRequester, authRepository
        )
    }

    val connectionChecker: PhotoUploadStateHolder by lazy { PhotoUploadStateHolder(appPreferences) }

    val cryptoProvider: UploadTask by lazy {
        UploadTaskProvider.instance()
    }

    private val statusPoller: ProcessingTokenService by lazy {
        ProcessingTokenService(
            apiServiceProvider.apiService
        )
    }

    val serverConfig: DelayScheduler by lazy { DelaySchedulerProvider.instance() }

    val documentSubmitter: SessionStarter by lazy {
        SessionStarter(
            apiServiceProvider.apiService,
            networkConfig.userDetailsService,
            uploadSettingsFactory,
            authRepository, fileStoreProvider
        )
    }

    val onboardingDataLoader: OnboardingDataLoader by lazy {
        OnboardingDataLoader(
            CountriesViewModel(application, false),
            DocumentTypesFetcher(apiServiceProvider.apiService, settingsProvider),
            PartnerInfoFetcher(apiServiceProvider.apiService, settingsProvider),
            CountryCodeUseCase(apiServiceProvider.apiService)
        )
    }

    val deviceTypeRegistrar: DeviceTypeRegistrar by lazy {
        DeviceTypeRegistrar(
            uploadSettingsFactory,
            apiServiceProvider.apiService,
            GallazaController.getInstance().settings,
            libraryLifecycleDisposable,
            fileStoreProvider
        )
    }

    val verificationClient: CountrySelector by lazy {
        CountrySelector(
            apiServiceProvider.apiService,
            uploadSettingsFactory,
            authRepository,
            fileStoreProvider
        )
    }
    val biometricProcessor: DocumentTypePresenter by lazy {
        DocumentTypePresenter(
            apiServiceProvider.apiService,
            uploadSettingsFactory,
            authRepository,
            fileStoreProvider
        )
    }

    private val sessionRepository: StreamPhotoUploader by lazy {
        StreamPhotoUploaderImpl(
            apiServiceProvider.apiService,
            libraryLifecycleDisposable,
            uploadSettingsFactory,
            authRepository,
            networkConfig.userDetailsService, fileStoreProvider
        )
    }

    private val eventRouter: S3PhotoUploader by lazy {
        S3PhotoUploaderImpl(
            apiServiceProvider.apiService,
            sessionRepository,
            PresignedUrlModelFormatter(),
            authRepository,
            fileStoreProvider
        )
    }

    /**
     * GallazaController.getInstance().settings is read only once, on first access, so settings
     * changed afterwards are not seen by this redirector or by the many services built on it.
     */
    val uploadSettingsFactory: IdentifierRedirector by lazy {
        val gallazaSettingsModular = GallazaController.getInstance().settings
        IdentifierRedirector(
            gallazaSettingsModular,
            libraryLifecycleDisposable,
            sessionStore,
            tokenStorage,
            fileStoreProvider,
            requestHeaders,
            serverConfig.backoff()
        )
    }

    private val sessionStore: SessionStore by lazy { SessionStore() }

    val eventRepository: PhotoUploadCoordinator by lazy {
        PhotoUploadCoordinator(
            appPreferences, deviceInfoProvider, fileStore, requestFactory
        )
    }

    /**
     * Built with libraryLifecycleDisposable, so its background work follows the library lifetime
     * rather than a single identification session.
     */
    private val fileStore: BackgroundPhotoUpdater by lazy {
        BackgroundPhotoUpdaterImpl(
            networkConfig.userDetailsService,
            backgroundZipPreparer(),
            libraryLifecycleDisposable
        )
    }

    val settingsProvider: StoreUserDetailsImpl by lazy { StoreDocumentProvider.instance() }

    val observeAnalyzationRequestUseCase: ObserveAnalyzationRequestUseCase by lazy {
        ObserveAnalyzationRequestUseCase(authRepository)
    }

    val processingState: ProcessingState by lazy { ProcessingStateProvider.instance() }

    val documentInformationUseCase: DocumentInformationUseCase by lazy {
        DocumentInformationUseCase(
            apiServiceProvider.apiService, networkConfig.userDetailsService
        )
    }

    val documentAnalyzationPresenter: DocumentAnalyzationPresenter by lazy {
        // Both analysis services use identificationSessionDisposable instead of the library-wide
        // one, so clearing the session disposable stops their work without tearing down
        // library-level subscriptions.
        DocumentAnalyzationPresenter(
            identificationSessionDisposable,
            processingState,
            documentInformationUseCase,
            observeAnalyzationRequestUseCase,
            uploadSettingsFactory,
            fileStoreProvider
        )
    }

    val documentAnalysisManager: DocumentAnalysisManager by lazy {
        DocumentAnalysisManager(
            identificationSessionDisposable,
            documentInformationUseCase,
            processingState,
            authRepository,
            uploadSettingsFactory,
            fileStoreProvider
        )
    }

    /**
     * Nearly every service receives this one provider, so replacing it here changes what all of
     * them see.
     */
    val fileStoreProvider: DocumentInfoFetcher by lazy { DocumentInfoFetcherProvider.instance() }

    val zoomConfigLoader: ZoomConfigLoader by lazy {
        ZoomConfigLoader(
            libraryLifecycleDisposable,
            apiServiceProvider.apiService,
            fileStoreProvider,
            uploadSettingsFactory
        )
    }

    val zoomCheckSetup: ZoomLivenessProcessor by lazy { ZoomLivenessProcessor(networkConfig.userDetailsService) }

    // May be null; handed on to the identification flow as is
    val resultCallback: ResultCallback? by lazy { LoggingHandlerProvider.instance() }

    internal val navigationResolver: NavigationResolver by lazy { SessionModelProvider.instance() }

    val resultSubscriber: OtherDocumentTypeFactory by lazy { ResultSubscriberProvider.instance() }


    val countrySkippingNavigator: CountrySkippingNavigator by lazy {
        CountrySkippingNavigator(networkConfig.userDetailsService)
    }

    val documentSelectionNavigator: DocumentSelectionNavigator by lazy {
        DocumentSelectionNavigator(networkConfig.userDetailsService)
    }

    val livenessUseCaseProvider: LivenessUseCaseProvider by lazy {
        LivenessUseCaseProvider(
            apiServiceProvider.apiService
        )
    }

    val userDetailsNavigation: IdentificationConfirmationNavigation by lazy {
        IdentificationConfirmationNavigation(
            networkConfig.userDetailsService
        )
    }

    val backActionResolver: BackActionResolver by lazy {
        BackActionResolver(
            networkConfig.userDetailsService
        )
    }

    // The names the results screens read these services under
    val cameraSessionBackActionUseCase: BackActionResolver get() = backActionResolver

    val documentTypesLiveData: DocumentInfoFetcher get() = fileStoreProvider

    fun provideReviewDependency(): DocumentInfoFetcher = fileStoreProvider

    /**
     * Unlike the properties, this builds a fresh BackgroundZipPreparer and ZipArchiveWriter on
     * every call; only the cached fileStore calls it, so in practice one preparer exists per
     * container.
     */
    fun backgroundZipPreparer(): BackgroundZipPreparer {
        return BackgroundZipPreparer(
            ZipArchiveWriter(), documentRepository, application.applicationContext
        )
    }
}
