/*
 * Runs one upload session of an identification flow. A document type or a set of retake steps
 * starts a session, selection and upload callbacks feed BehaviorSubjects, and once the document
 * type, issuing country, liveness and all photos have signalled, processing is requested from the
 * server. startUploadSession clears the previous session, recreates the per-session triggers,
 * publishes the step list and then subscribes a zip of four triggers that pushes true into
 * processingSubject. observeProcessing turns that true into one startProcessing call, whose result
 * decides whether results are skipped or the results checker is reset. The three
 * CompositeDisposables have separate lifetimes: session subscriptions, the processing observer,
 * and the processing request itself.
 */
package app.identification.flow

import app.callback.ResultCallback
import app.core.utils.RxJavaUtils
import app.identification.callbacks.delivery.ResultsUploadListener
import app.identification.details.IdentificationUserDetails
import app.identification.mapping.RetakeStepMapper
import app.identification.results.callbacks.IdentificationResultsView
import app.identification.results.presenters.IdentificationResultsPresenter
import app.identification.results.presenters.ProcessingTokenService
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackControllerAfterSDKCloses
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import io.reactivex.Observable
import io.reactivex.functions.Function4
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable

class IdentificationFlowPresenter(
    private val libraryLifecycleCompositeDisposable: CompositeDisposable,
    private val lifecycleAwareCompositeDisposable: CompositeDisposable,
    private val identificationSessionDisposable: CompositeDisposable,
    private val identificationUserDetailsService: IdentificationUserDetails,
    private val storeUploadedPhotosStateUseCase: IdentificationResultsView,
    private val startProcessingIdentificationAPIUseCase: ProcessingTokenService,
    private val checkingIdentificationResultsUseCase: IdentificationResultsPresenter,
    private val identificationResultsManager: RetakeStepMapper,
    private val handleErrorUseCase: IdentifierRedirector,
    private val rxJavaUtils: RxJavaUtils,
    private val logger: ResultCallback?,
    private val callbacksHandlingUseCase: ResultsUploadListener,
) : DocumentView {

    /**
     * Set only by showDocumentType and showDocumentTypeSelected; a retake session keeps whatever
     * type an earlier session left, or null.
     */
    private var documentType: DocumentTypeClass? = null

    /**
     * Step names of the current session, replaced on each session start; may end with an appended
     * LIVENESS entry.
     */
    private var steps: MutableList<String> = mutableListOf()
    private var uploadedResponses: MutableList<Any> = mutableListOf()
    /**
     * Request numbers accepted in this session; filled by registerUpload and emptied whenever a
     * new session starts.
     */
    private var allowedIndices: MutableList<Int> = mutableListOf()
    /**
     * Never recreated, so once onSessionStarted has emitted, it replays true to every later
     * subscriber.
     */
    private val documentSelectionSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * These three lateinit triggers exist only after the first startUploadSession; reading them
     * earlier, as onLivenessCompleted or isFacePhotoUploadedStream do, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var zoomSDKSubjectTrigger: BehaviorSubject<Boolean>
    lateinit var facePhotoUploadedTrigger: BehaviorSubject<Boolean>
    lateinit var allPhotosUploadedTrigger: BehaviorSubject<Boolean>
    private var uploadedPhotoSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Unlike the triggers above, these two are not recreated by a new session; only the reset
     * methods replace them, so a true set in an earlier session is replayed to the next session's
     * zip.
     */
    private var setDocumentTypeSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var setDocumentIssuingCountrySubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Carries the ready signal from the zip to observeProcessing; true means processing should
     * start.
     */
    private val processingSubject = BehaviorSubject.create<Boolean>()

    override fun showDocumentType(documentTypeClass: DocumentTypeClass) {
        this.documentType = documentTypeClass
        startUploadSession(documentTypeClass.uploadPhotoStepList)
    }

    override fun showRetakeSteps(retakeSteps: RetakeSteps) {
        // Only steps whose flag is false are retaken, e.g. front=true, back=false, face=false
        // gives BACK and FACE as strings.
        val orderedSteps = identificationResultsManager.mapFailedSteps(retakeSteps).map { it.toString() }
        startUploadSession(orderedSteps)
    }

    override fun showDocumentTypeSelected(updatedDocument: DocumentTypeClass) {
        this.documentType = updatedDocument
        startUploadSession(updatedDocument.uploadPhotoStepList)
    }

    /**
     * Disposes the readiness zip so later triggers no longer start processing; the processing
     * observer and any running request are untouched.
     */
    override fun clearUploadSession() = identificationSessionDisposable.clear()

    override fun onDocumentTypeSet() {
        logger?.onResult(GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag, "DocumentTypeItemSet", identificationUserDetailsService.gallazaSettings.token)
        setDocumentTypeSubject.onNext(true)
    }

    override fun resetDocumentTypeSet() {
        // The zip already subscribed keeps listening to the old instance; the new subject is
        // picked up at the next startUploadSession.
        setDocumentTypeSubject = BehaviorSubject.create()
    }

    override fun resetIssuingCountrySet() {
        // Same effect as resetDocumentTypeSet, for the issuing country signal.
        setDocumentIssuingCountrySubject = BehaviorSubject.create()
    }

    override fun onIssuingCountrySet() {
        logger?.onResult(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "CountrySet", identificationUserDetailsService.gallazaSettings.token)
        setDocumentIssuingCountrySubject.onNext(true)
    }

    override fun isFacePhotoUploadedStream(): BehaviorSubject<Boolean> = facePhotoUploadedTrigger

    override fun getDocumentType(): DocumentTypeClass? = documentType

    override fun isPhotoUploadedStream(): BehaviorSubject<Boolean> = uploadedPhotoSubject

    override fun onLivenessCompleted() = zoomSDKSubjectTrigger.onNext(true)

    override fun resetPhotoUploaded() {
        // A stream handed out earlier by isPhotoUploadedStream keeps its old value; callers must
        // fetch the new instance.
        uploadedPhotoSubject = BehaviorSubject.create()
    }

    /**
     * A response counts only if its request number was registered through registerUpload in the
     * current session; the registry is reset per session, so late replies from an earlier session
     * are dropped.
     */
    override fun onPhotoUploaded(response: Any, checkList: List<String>, requestNumber: Int, step: String) {
        // Responses for requests that were not registered in this session are ignored
        if (requestNumber !in allowedIndices) return

        uploadedResponses.add(response)

        // Case-insensitive match, so both "face" and "FACE" fire the face trigger.
        if (step.equals(Step.FACE.name, true)) {
            facePhotoUploadedTrigger.onNext(true)
        }

        // Counts accepted responses, not distinct steps: with a three-item checkList the third
        // accepted response notifies, and a fourth does not, since the size is then 4.
        if (uploadedResponses.size == checkList.size) {
            notifyAllPhotosUploaded()
        }

        uploadedPhotoSubject.onNext(true)
        storeUploadedPhotosStateUseCase.updateStatus(step, IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS)
    }

    /**
     * Must be called before the matching onPhotoUploaded, otherwise that response is discarded.
     */
    override fun registerUpload(requestNumber: Int) {
        allowedIndices.add(requestNumber)
    }

    override fun onSessionStarted() {
        // Fires only once in the presenter's lifetime, because this subject is never recreated.
        if (!documentSelectionSubject.hasValue()) {
            documentSelectionSubject.onNext(true)
        }
    }

    override fun isSessionStartedStream(): BehaviorSubject<Boolean> = documentSelectionSubject

    override fun stopObservingProcessing() = lifecycleAwareCompositeDisposable.clear()

    override fun observeProcessing() {
        // Clearing first keeps exactly one processing observer across repeated sessions.
        lifecycleAwareCompositeDisposable.clear()
        lifecycleAwareCompositeDisposable.add(
            processingSubject.subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler)
                .subscribe({ isProcessing ->
                    if (isProcessing) {
                        // Resetting to false before starting stops the BehaviorSubject from
                        // replaying true, which would start processing again when the next session
                        // resubscribes.
                        processingSubject.onNext(false)
                        startProcessing()
                    }
                }, { error -> handleErrorUseCase.handleError(error) }))
    }

    override fun startProcessing() {
        // The request is held by the library-lifetime disposable, so clearing a session or
        // stopping observation does not cancel it.
        val single = startProcessingIdentificationAPIUseCase.
        startProcessing(identificationUserDetailsService.gallazaSettings.token)
            .subscribeOn(rxJavaUtils.ioScheduler)
            .observeOn(rxJavaUtils.uiScheduler)

        // Retries up to 5 times with a 2 second delay
        libraryLifecycleCompositeDisposable.add(
            single.retryWhenError(5, 2L, false).subscribe(
            { _ ->
                GallazaUserFlowController.onProcessingStarted(true)

                // Without a document type, as in a retake session started without a prior
                // showDocumentType, the results are not skipped.
                if (getDocumentType()?.let { identificationUserDetailsService.shouldSkipResultsForStep(it) } == true) {
                    GallazaCallbackControllerAfterSDKCloses.onProcessingStarted(true)
                    callbacksHandlingUseCase.clearListeners()
                } else {
                    checkingIdentificationResultsUseCase.reset()
                }
            }, { e -> handleErrorUseCase.handleError(e) }))
    }

    internal fun getProcessingSubject(): BehaviorSubject<Boolean> = processingSubject

    private fun notifyAllPhotosUploaded() {
        GallazaUserFlowController.onPhotosUploaded(true)
        allPhotosUploadedTrigger.onNext(true)
    }


    @Suppress("NAME_SHADOWING")
    private fun startUploadSession(steps: List<String>) {
        // The results checker stays paused during the new session's uploads; startProcessing may
        // reset it later.
        checkingIdentificationResultsUseCase.pause()
        // Disposing the old zip before the triggers are recreated keeps it from reacting to the
        // new session's signals.
        identificationSessionDisposable.clear()
        initSubjects(steps)
        observeProcessing()

            // Subscribed after initSubjects so the zip binds to this session's trigger instances;
            // a liveness true emitted during initSubjects is replayed because the triggers are
            // BehaviorSubjects.
            identificationSessionDisposable.add(observeReadyToUpload()
                .subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler)
                .subscribe { isReady ->
                    if (isReady) getProcessingSubject().onNext(true) }
            )
    }

    // Emits once document type, issuing country, liveness and all photo uploads have each signalled
    private fun observeReadyToUpload(): Observable<Boolean> {
        // zip pairs emissions by position, so a second true on one trigger waits for a second
        // emission from each of the others before the function runs again.
        return Observable.zip(setDocumentTypeSubject, setDocumentIssuingCountrySubject, zoomSDKSubjectTrigger,
            allPhotosUploadedTrigger, Function4{
                setDocumentTypeSubjectTrigger,
                setDocumentIssuingCountryTrigger,
                zoomSDKSubjectTrigger,
                allPhotosUploadedTrigger ->

                allTriggersReady(
                    setDocumentTypeSubjectTrigger,
                    setDocumentIssuingCountryTrigger,
                    zoomSDKSubjectTrigger,
                    allPhotosUploadedTrigger
                )
            })
    }

    private fun initSubjects(steps: List<String>) {
        // The trackers must exist before onLivenessCompleted below emits on zoomSDKSubjectTrigger.
        initCompletionTrackers()
        synchronizeUploadedSteps(steps)

        // Without liveness, the trigger is set at once so the zip is not blocked; with it,
        // LIVENESS is appended and onLivenessCompleted must be called later.
        if (requiresLiveness(steps)) appendLivenessStep()
        else onLivenessCompleted()

        publishStepSnapshot()
    }

    private fun initCompletionTrackers() {
        uploadedPhotoSubject = BehaviorSubject.create()
        zoomSDKSubjectTrigger = BehaviorSubject.create()
        facePhotoUploadedTrigger = BehaviorSubject.create()
        allPhotosUploadedTrigger = BehaviorSubject.create()

        resetPhotoUploaded()
    }

    private fun synchronizeUploadedSteps(steps: List<String>) {
        this.steps = steps.toMutableList()
        uploadedResponses = mutableListOf()
        allowedIndices = mutableListOf()
    }

    private fun requiresLiveness(steps: List<String>): Boolean {
        if (!identificationUserDetailsService.isZoomLivelinessEnabled) return false
        // Exact, case-sensitive match on the enum name: with liveness enabled, FRONT and FACE give
        // true, and the session publishes FRONT, FACE, LIVENESS.
        return steps.contains(Step.FACE.name)
    }

    private fun appendLivenessStep() {
        steps.add(Step.LIVENESS.toString())
    }

    private fun publishStepSnapshot() {
        // Publishes the session's full step list, including any appended LIVENESS, to the results
        // view.
        storeUploadedPhotosStateUseCase.updatePhotos(steps)
    }

    private fun allTriggersReady(
        documentTypeReady: Boolean,
        issuingCountryReady: Boolean,
        livenessCompleted: Boolean,
        allPhotosUploaded: Boolean,
    ) = documentTypeReady && issuingCountryReady
        && livenessCompleted
        && allPhotosUploaded
}

/**
 * Both names refer to the same class.
 */
typealias IdentificationFlowPresenterImpl = IdentificationFlowPresenter
