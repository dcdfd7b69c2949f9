/*
 * Waits for the session to report the photo uploaded, then polls the document analysis and turns
 * each accepted result into an IdentificationResult on resultSubject. A true upload flag starts
 * pollAnalyzation after 3 seconds, and its results pass retry counting and a front-processing-id
 * filter before handleAnalyzation decides between success and failure. The shared
 * ProcessingStateStore holds the uploaded flag, the retry count and the last front id, so it
 * decides when polling goes quiet and which results count as new.
 */
package app.identification.analysis

import android.annotation.SuppressLint
import android.graphics.Bitmap
import app.core.utils.RxJavaUtils
import app.identification.flow.DocumentView
import app.identification.result.IdentificationResult
import app.identification.state.ProcessingStateStore
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzation
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzationDTO
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class DocumentAnalysisManager(
    private val identificationSessionCompositeDisposable: CompositeDisposable,
    private val getDocumentInformationAfterAnalyzationUseCase: DocumentInformationUseCase,
    private val storeDocumentAnalyzationData: ProcessingStateStore,
    private val storeIdentificationSessionData: DocumentView,
    private val handleErrorUseCase: IdentifierRedirector,
    private val rxJavaUtils: RxJavaUtils
) : AnalysisResultSource {

    /**
     * The subject has no replay, so subscribers get only the results emitted after they subscribe.
     */
    private val resultSubject = PublishSubject.create<IdentificationResult>()

    @SuppressLint("LongLogTag")
    override fun submitBitmap(bitmap: Bitmap) {

        // Each call subscribes another pipeline on the same shared state. For example, each result
        // raises the count, so the tenth result of a run reaches 10 and passes the filter even
        // with a repeated front id. Earlier results pass only with a new id, as the first one does
        // against the initial null.
        val documentInformationSubscription = storeIdentificationSessionData.isPhotoUploadedStream()
            .delay(3, TimeUnit.SECONDS, rxJavaUtils.ioScheduler)
            // Only a true emission, while the analysis is not yet marked uploaded, goes on to polling.
            .filter { isUploaded -> isUploaded && !storeDocumentAnalyzationData.isUploaded() }
            .observeOn(rxJavaUtils.uiScheduler)
            // Each polling run counts its retries from zero.
            .doOnNext { storeDocumentAnalyzationData.resetRetryCount() }
            .flatMap { pollAnalyzation() }
            .doOnNext { storeDocumentAnalyzationData.incrementRetryCount() }
            .filter {
                // check document part processing ids. We need to check that they differ.
                !storeDocumentAnalyzationData.matchesFrontProcessingId(it.frontProcessingId) || storeDocumentAnalyzationData.isRetryLimitReached()
            }
            .subscribeOn(rxJavaUtils.ioScheduler)
            .subscribe({
                handleAnalyzation(it)
            }, {
                // An error ends this pipeline, so polling for this call stops.
                handleErrorUseCase.handleError(it)
            })

        identificationSessionCompositeDisposable.add(
            documentInformationSubscription
        )
    }

    override fun getResultsSubject(): PublishSubject<IdentificationResult> = resultSubject

    /**
     * This check runs at each subscription because pollAnalyzation defers it. Once uploaded is
     * set, each repeat gets an empty source and emits nothing more.
     */
    private fun fetchAnalyzationDto(): Observable<DocumentDataAfterAnalyzationDTO> {
        return if (!storeDocumentAnalyzationData.isUploaded()) {
            getDocumentInformationAfterAnalyzationUseCase.fetchDocumentAnalyzation().toObservable()
        } else Observable.empty()
    }

    /**
     * take(10) caps the emitted analyses at ten, and the mapper turns null DTO fields into empty
     * values before filtering.
     */
    private fun pollAnalyzation(): Observable<DocumentDataAfterAnalyzation> {
        /*
         * Fetches document information after analysis.
         *
         * Repeat up to 10 times with 3 second delay (3000 milliseconds)
         */
        return Observable.defer { fetchAnalyzationDto() }
            .subscribeOn(rxJavaUtils.ioScheduler)
            .map(MapDocumentDataFunction.instance)
            .repeatWhen(RepeatDelayFunction.instance)
            .take(10)
    }

    /**
     * The limit check comes first, so the tenth passed result always yields Failed, even when it
     * is otherwise valid.
     */
    private fun handleAnalyzation(analyzation: DocumentDataAfterAnalyzation) {

        /* in case max attempts reached */
        if (storeDocumentAnalyzationData.isRetryLimitReached()) {
            emitFailure()
            return
        }

        // The id is stored before validation, so a failed result's id still suppresses identical
        // ids on later polls.
        storeDocumentAnalyzationData.setFrontProcessingId(analyzation.frontProcessingId)

        val identificationSteps: List<String> = analyzation.identificationSteps
        val dtc = storeIdentificationSessionData.getDocumentType()

        // The type is matched by the enum's toString against the raw string, so an unknown or
        // empty documentType gives null and therefore Failed.
        val dte = DocumentTypeEnum.values()
            .firstOrNull { type -> type.toString() == analyzation.documentType }

        if (identificationSteps.isNotEmpty() && dtc != null && dte != null) {
            // For example, a list of Step.FRONT's string followed by two other steps keeps only
            // the two others, while the full list is still passed on.
            val steps = identificationSteps.filter { step -> step != Step.FRONT.toString() }
            // Marked as uploaded, so polling stops and no later result emits a failure.
            storeDocumentAnalyzationData.setUploaded(true)
            emitSuccess(steps, dtc, dte, identificationSteps)
        } else {
            emitFailure()
        }
    }

    private fun emitSuccess(
        list: List<String>,
        dtc: DocumentTypeClass,
        dte: DocumentTypeEnum,
        identificationSteps: List<String>,
    ) {
        val document = DocumentTypeClass(dte, list.toMutableList(), identificationSteps.toMutableList())
            .also { it.originalStepList = identificationSteps.toMutableList() }
        resultSubject.onNext(IdentificationResult.Success(document))
    }

    private fun emitFailure() {
        resultSubject.onNext(IdentificationResult.Failed)
    }
}
