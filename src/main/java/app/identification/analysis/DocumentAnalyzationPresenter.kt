/*
 * Turns each trigger from the analysis-request stream into a fetch of document data and maps the
 * DTO to the model. On the UI scheduler it records the result in the shared processing-state
 * store, then emits Running or Stopped. Nothing runs until start() is called. The session's
 * CompositeDisposable holds the subscription, so disposing that container stops it. Errors pass
 * through retryWhenError(5, 2L, false) before any reach the redirector's handleError.
 */
package app.identification.analysis

import app.core.utils.RxJavaUtils
import app.identification.result.IdentificationStatus
import app.identification.state.ProcessingStateStore
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * Presenter that requests document analysis data and stores the result.
 */
class DocumentAnalyzationPresenter(
    private val identificationSessionDisposable: CompositeDisposable,
    private val storeDocumentAnalyzationData: ProcessingStateStore,
    private val getDocumentInformationAfterAnalyzationUseCase: DocumentInformationUseCase,
    private val observeWhenToCreateDocumentAnalysisRequestUseCase: ObserveAnalyzationRequestUseCase,
    private val errorUseCase: IdentifierRedirector,
    private val rxJavaUtils: RxJavaUtils
) : DocumentAnalyzationContract {
    /**
     * A PublishSubject replays nothing, so observers see only the statuses emitted after they
     * subscribe.
     */
    val events: PublishSubject<IdentificationStatus> = PublishSubject.create()

    override fun getEventSubject() = events

    private fun handleAnalyzation(analyzation: DocumentDataAfterAnalyzation) {
        // Clearing first keeps values from an earlier analysis out of the store.
        storeDocumentAnalyzationData.clear()
        storeDocumentAnalyzationData.setFrontProcessingId(analyzation.frontProcessingId)

        // An empty frontProcessingId marks the store failed and emits Stopped, while any non-empty
        // id emits Running.
        if (analyzation.frontProcessingId.isEmpty()) {
            storeDocumentAnalyzationData.isFailed = true
            events.onNext(IdentificationStatus.Stopped)
        } else {
            storeDocumentAnalyzationData.isFailed = false
            events.onNext(IdentificationStatus.Running)
        }
    }

    override fun start() {
        identificationSessionDisposable.add(
            observeWhenToCreateDocumentAnalysisRequestUseCase.observeCreateRequest()
                .subscribeOn(rxJavaUtils.ioScheduler)
                .flatMapSingle {
                    // flatMapSingle starts one fetch for each trigger without waiting, so
                    // overlapping fetches may finish out of order.
                    getDocumentInformationAfterAnalyzationUseCase.fetchDocumentAnalyzation()
                        .map(DocumentAnalyzationDtoMapper)
                        .subscribeOn(rxJavaUtils.ioScheduler)
                }
                .observeOn(rxJavaUtils.uiScheduler)
                .retryWhenError(5, 2L, false)
                .subscribe(
                    { handleAnalyzation(it) },
                    { errorUseCase.handleError(it) }
                )
        )
    }
}
