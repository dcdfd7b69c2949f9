/*
 * Builds and caches the SDK's services for one container instance, so each service is created
 * once, on first read, and the same instance is passed to every consumer. Every property is a
 * Kotlin `lazy`, so reading one property can build a long chain: for example
 * `identificationFlowPresenter` pulls in `identificationFlow`, `identifierRedirector`,
 * `redirectUrlRepository`, `requestAuthenticator` and `delayScheduler`. Some members come from
 * `...Provider.instance()` calls rather than constructors, and the container hands them on
 * unchanged. The three `CompositeDisposable`s come from outside and are passed to different
 * consumers, and nothing in this class clears or disposes them.
 */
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
 * `libraryLifecycleDisposable` goes to most services, `identificationSessionDisposable` goes to
 * the flow presenter and the two document-analysis classes, and
 * `lifecycleAwareCompositeDisposable` goes only to `identificationFlowPresenter`, so which of
 * these the owner clears decides which subscriptions stop.
 */
class ServiceContainer(
    val application: Application,
    val apiServiceProvider: ApiServiceProvider,
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val identificationSessionDisposable: CompositeDisposable,
    private val lifecycleAwareCompositeDisposable: CompositeDisposable
) {

    /**
     * Shares the one sessionStore instance with identifierRedirector, so both see the same
     * session state.
     */
    val errorStoreHolder: ErrorStoreHolder by lazy {
            ErrorStoreHolder(
                storeGallazaError = sessionStore
            )
        }

    /**
     * Reading this builds `identificationFlowPresenter` and therefore most of the identification
     * graph, even if no other property has been touched yet.
     */
    val identificationSessionActions: IdentificationSessionActions by lazy { IdentificationSessionActions(identificationFlowPresenter) }

    /**
     * Several consumers read `userDetailsHolder.userDetailsService` as a constructor argument, so
     * each keeps the value that property returned at the moment that consumer was first built.
     */
    val userDetailsHolder: IdentificationUserDetailsHolder by lazy { UserDetailsHolderProvider.instance() }

    /**
     * Private and read only by `presignedS3Uploader`, so it is created only when the upload path
     * is first used.
     */
    private val cacheStore: CacheStore by lazy { CacheStoreProvider.instance() }

    /**
     * presignedS3Uploader keeps the recorded frames, and it shares the cacheStore cache with
     * every preparer that backgroundZipPreparer produces.
     */
    internal val presignedS3Uploader: PresignedS3Uploader by lazy {
        // Declared as the `PresignedS3Uploader` type but built as a `CachedFileUploader`, so
        // callers see only the interface.
        CachedFileUploader(
            cacheStore, apiServiceProvider.apiService, documentInfoFetcher
        )
    }

    val fileBitmapProcessor: FileBitmapProcessor by lazy {
        // Takes `applicationContext` rather than any screen context, so the processor can outlive
        // individual activities.
        FileBitmapProcessor(application.applicationContext)
    }

    val photoPreparer: PhotoPreparer by lazy {
        // Wraps the same `fileBitmapProcessor` instance that `photoUploadCoordinator` receives, so
        // both work through one processor.
        PhotoPreparer(
            fileBitmapProcessor
        )
    }

    /**
     * photoUploadController, s3PhotoUploader and streamPhotoUploader form a chain: the controller
     * needs the S3 uploader, which needs the stream uploader, which needs
     * identificationFlowPresenter. Touching photoUploadController first therefore builds the whole
     * identification flow presenter.
     */
    private val photoUploadController: PhotoUploadController by lazy {
        // Read only by `photoUploadCoordinator`; its `storeUserDetails` argument is the same
        // provider-backed instance the onboarding fetchers receive.
        PhotoUploadControllerImpl(
            libraryLifecycleDisposable, s3PhotoUploader, streamPhotoUploader, storeUserDetails
        )
    }

    val identificationResultsView: ImageCompressor by lazy {
        // This one `ImageCompressor` is handed to `livenessChecker`,
        // `identificationFlowPresenter`, `photoUploadStateHolder` and `photoUploadCoordinator`.
        ImageCompressorProvider.instance()
    }

    /**
     * SdkDefaults.create() runs once, when livenessChecker is first read, and its result is kept
     * with the uploader.
     */
    val livenessChecker: LivenessPhotoUploader by lazy {
        LivenessPhotoUploader(
            identificationFlowPresenter, identificationResultsView,
            identifierRedirector,
            libraryLifecycleDisposable,
            documentInfoFetcher,
            SdkDefaults.create()
        )
    }

    /**
     * Several lazies in this container read one another, for example identificationFlowPresenter
     * needs identificationFlow and identifierRedirector, and many others need
     * identificationFlowPresenter. Adding a
     * dependency that leads back to a property still being initialized makes the synchronized lazy
     * re-enter its own initializer on the same thread, which Kotlin reports as a recursive
     * initialization failure, so new links should keep the graph free of cycles.
     */
    val identificationFlowPresenter: IdentificationFlowPresenter by lazy {
        // `RetakeStepMapper` is constructed inline, so it is the only mapper instance here and is
        // not shared. `resultCallback` may be null and is passed on as is, and
        // `delayScheduler.callbacksDelivery` is read once here.
        IdentificationFlowPresenterImpl(
            libraryLifecycleDisposable,
            lifecycleAwareCompositeDisposable,
            identificationSessionDisposable,
            userDetailsHolder.userDetailsService,
            identificationResultsView,
            processingTokenService,
            identificationFlow,
            RetakeStepMapper(),
            identifierRedirector,
            documentInfoFetcher,
            resultCallback,
            delayScheduler.callbacksDelivery
        )
    }

    /**
     * As with identifierRedirector, the controller settings are captured once at first access and
     * kept for the life of the container.
     */
    private val requestAuthenticator: RequestAuthenticator by lazy { RequestAuthenticator(GallazaController.getInstance().settings) }

    private val redirectUrlRepository: RedirectUrlRepository by lazy {
        // Private; its first read also builds `requestAuthenticator`, which takes the controller
        // settings at that moment.
        RedirectUrlRepository(
            apiServiceProvider.apiService, documentInfoFetcher, requestAuthenticator
        )
    }

    /**
     * One shared handler built with delayScheduler's auto status listener; identificationFlow,
     * cancelIdentificationController and identifierRedirector all receive this same instance.
     */
    private val autoIdentificationResultHandler: AutoIdentificationResultHandler by lazy {
        // `delayScheduler.autoStatusListener` is read only when this handler is first built, so
        // the handler keeps that listener object from then on.
        AutoIdentificationResultHandler(
            delayScheduler.autoStatusListener
        )
    }

    /**
     * redirectUrlRepository and autoIdentificationResultHandler are the same instances passed to
     * cancelIdentificationController and identifierRedirector, so state kept in them is shared
     * across these flows.
     */
    val identificationFlow: IdentificationFlow by lazy {
        // This dependency on `identifierRedirector` does not form a cycle. The redirector needs
        // only `sessionStore`, `redirectUrlRepository`, `autoIdentificationResultHandler`,
        // `documentInfoFetcher` and `delayScheduler`, none of which read the flow or the
        // presenter.
        IdentificationFlowImpl(
            userDetailsHolder.userDetailsService,
            apiServiceProvider.apiService,
            identifierRedirector,
            documentInfoFetcher,
            libraryLifecycleDisposable,
            redirectUrlRepository,
            autoIdentificationResultHandler
        )
    }

    val manualIdentificationPresenter: ManualIdentificationPresenter by lazy {
        // Gets the manual status listener, while `autoIdentificationResultHandler` gets the auto
        // one; a fresh `ErrorParser` is created for this presenter alone.
        ManualIdentificationPresenterImpl(
            delayScheduler.manualStatusListener, ErrorParser(), apiServiceProvider.apiService, documentInfoFetcher
        )
    }

    val cancelIdentificationController: CancelIdentificationController by lazy {
        // Receives the same `callbacksDelivery` object as `identificationFlowPresenter`, because
        // both read it from the one cached `delayScheduler`.
        CancelIdentificationController(
            apiServiceProvider.apiService,
            userDetailsHolder.userDetailsService,
            redirectUrlRepository,
            libraryLifecycleDisposable,
            documentInfoFetcher,
            identifierRedirector,
            autoIdentificationResultHandler,
            delayScheduler.callbacksDelivery
        )
    }

    val identificationResultsHolder: IdentificationResultsHolder by lazy {
        // Holds the same flow and presenter instances as every other consumer, so results it reads
        // reflect state set through either of them.
        IdentificationResultsHolder(
            identificationFlow, identificationFlowPresenter
        )
    }

    val photoUploadStateHolder: PhotoUploadStateHolder by lazy { PhotoUploadStateHolder(identificationResultsView) }

    val authenticationResultStore: UploadTask by lazy {
        // Provider-backed and not read by any other member of this container.
        UploadTaskProvider.instance()
    }

    private val processingTokenService: ProcessingTokenService by lazy {
        // Private and read only by `identificationFlowPresenter`, so it is first built during the
        // presenter's construction.
        ProcessingTokenService(
            apiServiceProvider.apiService
        )
    }

    /**
     * Four of its members are read by consumers here: `callbacksDelivery`, `autoStatusListener`,
     * `manualStatusListener` and `identificationFailureHandler`, each taken once when its consumer
     * is first built.
     */
    val delayScheduler: DelayScheduler by lazy { DelaySchedulerProvider.instance() }

    val sessionStarter: SessionStarter by lazy {
        // Needs both `identifierRedirector` and `identificationFlowPresenter`, so reading it first
        // builds the presenter chain before the starter exists.
        SessionStarter(
            apiServiceProvider.apiService,
            userDetailsHolder.userDetailsService,
            identifierRedirector,
            identificationFlowPresenter, documentInfoFetcher
        )
    }

    val onboardingDataLoader: OnboardingDataLoader by lazy {
        // The view model and the three use cases are constructed inline, so each is built once and
        // owned by this loader. Both fetchers receive the same `storeUserDetails` instance.
        OnboardingDataLoader(
            CountriesViewModel(application, false),
            DocumentTypesFetcher(apiServiceProvider.apiService, storeUserDetails),
            PartnerInfoFetcher(apiServiceProvider.apiService, storeUserDetails),
            CountryCodeUseCase(apiServiceProvider.apiService)
        )
    }

    val deviceTypeRegistrar: DeviceTypeRegistrar by lazy {
        // Reads `GallazaController.getInstance().settings` on its own first access, separately
        // from `identifierRedirector`, so the two hold whatever the call returned at their
        // respective first reads.
        DeviceTypeRegistrar(
            identifierRedirector,
            apiServiceProvider.apiService,
            GallazaController.getInstance().settings,
            libraryLifecycleDisposable,
            documentInfoFetcher
        )
    }

    val countrySelector: CountrySelector by lazy {
        // Same four dependencies as `documentTypePresenter`, and both receive the shared
        // redirector and presenter instances.
        CountrySelector(
            apiServiceProvider.apiService,
            identifierRedirector,
            identificationFlowPresenter,
            documentInfoFetcher
        )
    }
    val documentTypePresenter: DocumentTypePresenter by lazy {
        // Built only on first read; touching it also builds `identificationFlowPresenter` if that
        // has not happened yet.
        DocumentTypePresenter(
            apiServiceProvider.apiService,
            identifierRedirector,
            identificationFlowPresenter,
            documentInfoFetcher
        )
    }

    private val streamPhotoUploader: StreamPhotoUploader by lazy {
        // Private and reachable only through `s3PhotoUploader` and `photoUploadController`; it
        // depends on `identificationFlowPresenter`, so the presenter must not depend back on the
        // photo upload chain.
        StreamPhotoUploaderImpl(
            apiServiceProvider.apiService,
            libraryLifecycleDisposable,
            identifierRedirector,
            identificationFlowPresenter,
            userDetailsHolder.userDetailsService, documentInfoFetcher
        )
    }

    private val s3PhotoUploader: S3PhotoUploader by lazy {
        // The S3 uploader receives the cached `streamPhotoUploader` and builds a new
        // `PresignedUrlModelFormatter` that only it uses.
        S3PhotoUploaderImpl(
            apiServiceProvider.apiService,
            streamPhotoUploader,
            PresignedUrlModelFormatter(),
            identificationFlowPresenter,
            documentInfoFetcher
        )
    }

    /**
     * GallazaController.getInstance().settings is read only once, on first access, so settings
     * changed afterwards are not seen by this redirector or by the many services built on it.
     */
    val identifierRedirector: IdentifierRedirector by lazy {
        // Held in a local so this one settings object is what the redirector keeps.
        val gallazaSettingsModular = GallazaController.getInstance().settings
        IdentifierRedirector(
            gallazaSettingsModular,
            libraryLifecycleDisposable,
            sessionStore,
            redirectUrlRepository,
            documentInfoFetcher,
            autoIdentificationResultHandler,
            delayScheduler.identificationFailureHandler
        )
    }

    /**
     * Constructed directly rather than through a provider, so each container has its own
     * `SessionStore`, seen by both `errorStoreHolder` and `identifierRedirector`.
     */
    private val sessionStore: SessionStore by lazy { SessionStore() }

    val photoUploadCoordinator: PhotoUploadCoordinator by lazy {
        // The first read builds two chains: `backgroundPhotoUpdater` through
        // `backgroundZipPreparer()` to `presignedS3Uploader` and `cacheStore`, and
        // `photoUploadController` through the S3 and stream uploaders to
        // `identificationFlowPresenter`.
        PhotoUploadCoordinator(
            identificationResultsView, fileBitmapProcessor, backgroundPhotoUpdater, photoUploadController
        )
    }

    private val backgroundPhotoUpdater: BackgroundPhotoUpdater by lazy {
        // `backgroundZipPreparer()` runs inside this lazy block, so the updater keeps the single
        // preparer made on its first read.
        BackgroundPhotoUpdaterImpl(
            userDetailsHolder.userDetailsService,
            backgroundZipPreparer(),
            libraryLifecycleDisposable
        )
    }

    /**
     * Provider-backed and shared by `photoUploadController`, `DocumentTypesFetcher` and
     * `PartnerInfoFetcher`.
     */
    val storeUserDetails: StoreUserDetailsImpl by lazy { StoreDocumentProvider.instance() }

    val observeAnalyzationRequestUseCase: ObserveAnalyzationRequestUseCase by lazy {
        // Shares `identificationFlowPresenter` with the rest of the graph and is itself shared by
        // `documentAnalyzationPresenter`.
        ObserveAnalyzationRequestUseCase(identificationFlowPresenter)
    }

    /**
     * The same `ProcessingState` goes to both `documentAnalyzationPresenter` and
     * `documentAnalysisManager`, so state one writes is visible to the other.
     */
    val processingState: ProcessingState by lazy { ProcessingStateProvider.instance() }

    val documentInformationUseCase: DocumentInformationUseCase by lazy {
        // One instance is passed to both document-analysis classes.
        DocumentInformationUseCase(
            apiServiceProvider.apiService, userDetailsHolder.userDetailsService
        )
    }

    val documentAnalyzationPresenter: DocumentAnalyzationPresenter by lazy {
        // Subscribes through `identificationSessionDisposable`, not the library one, so it follows
        // the identification session's lifetime.
        DocumentAnalyzationPresenter(
            identificationSessionDisposable,
            processingState,
            documentInformationUseCase,
            observeAnalyzationRequestUseCase,
            identifierRedirector,
            documentInfoFetcher
        )
    }

    val documentAnalysisManager: DocumentAnalysisManager by lazy {
        // Like `documentAnalyzationPresenter`, it uses the session disposable and the shared
        // processing state, but it also needs `identificationFlowPresenter`.
        DocumentAnalysisManager(
            identificationSessionDisposable,
            documentInformationUseCase,
            processingState,
            identificationFlowPresenter,
            identifierRedirector,
            documentInfoFetcher
        )
    }

    /**
     * Passed to most services in this container, so all of them read through the same fetcher
     * instance.
     */
    val documentInfoFetcher: DocumentInfoFetcher by lazy { DocumentInfoFetcherProvider.instance() }

    val zoomConfigLoader: ZoomConfigLoader by lazy {
        // Needs `identifierRedirector`, so its first read also builds the redirector chain with
        // its settings snapshot.
        ZoomConfigLoader(
            libraryLifecycleDisposable,
            apiServiceProvider.apiService,
            documentInfoFetcher,
            identifierRedirector
        )
    }

    /**
     * Takes only the user details service, so it can be read without building the identification
     * presenter graph.
     */
    val zoomCheckSetup: ZoomLivenessProcessor by lazy { ZoomLivenessProcessor(userDetailsHolder.userDetailsService) }

    // May be null; handed on to the identification flow as is
    val resultCallback: ResultCallback? by lazy { LoggingHandlerProvider.instance() }

    /**
     * Provider-backed and not read by any other member here.
     */
    internal val navigationResolver: NavigationResolver by lazy { SessionModelProvider.instance() }

    /**
     * Provider-backed and not read by any other member here.
     */
    val otherDocumentTypeFactory: OtherDocumentTypeFactory by lazy { OtherDocumentTypeFactoryProvider.instance() }


    val countrySkippingNavigator: CountrySkippingNavigator by lazy {
        // Depends only on `userDetailsService`, so reading it builds nothing else in this
        // container.
        CountrySkippingNavigator(userDetailsHolder.userDetailsService)
    }

    val documentSelectionNavigator: DocumentSelectionNavigator by lazy {
        // Depends only on `userDetailsService`, so reading it builds nothing else in this
        // container.
        DocumentSelectionNavigator(userDetailsHolder.userDetailsService)
    }

    val livenessUseCaseProvider: LivenessUseCaseProvider by lazy {
        // Depends only on the API service, so it does not pull in the identification graph.
        LivenessUseCaseProvider(
            apiServiceProvider.apiService
        )
    }

    val userDetailsNavigation: IdentificationConfirmationNavigation by lazy {
        // Depends only on `userDetailsService`, so reading it builds nothing else in this
        // container.
        IdentificationConfirmationNavigation(
            userDetailsHolder.userDetailsService
        )
    }

    val backActionResolver: BackActionResolver by lazy {
        // Depends only on `userDetailsService`, so reading it builds nothing else in this
        // container.
        BackActionResolver(
            userDetailsHolder.userDetailsService
        )
    }

    /**
     * Unlike the properties, this builds a fresh BackgroundZipPreparer and ZipArchiveWriter on
     * every call; only the cached backgroundPhotoUpdater calls it, so in practice one preparer
     * exists per container.
     */
    fun backgroundZipPreparer(): BackgroundZipPreparer {
        // Each preparer gets a new `ZipArchiveWriter` but the shared `presignedS3Uploader`, so all
        // preparers upload through one cached uploader.
        return BackgroundZipPreparer(
            ZipArchiveWriter(), presignedS3Uploader, application.applicationContext
        )
    }
}
