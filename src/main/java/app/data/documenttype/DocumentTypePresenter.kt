package app.data.documenttype

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identifier.redirect.IdentifierRedirector
import app.identification.flow.DocumentView
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.models.requestBodies.DocumentTypeRequest
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import io.reactivex.disposables.CompositeDisposable

/**
 * Document Type Presenter
 *
 * To be used as a controller between the view, networking and other usecases
 *
 * @param apiService Holds implementation of networking calls. Used as a data source.
 * @param errorUseCase Handles errors.
 * @param storeIdentificationSessionData Holds identification session data.
 * @param rxJavaUtils Used for handling threading, e.g. subscribing and observing on different threads.
 */
class DocumentTypePresenter(
    private val apiService: ApiService,
    private val errorUseCase: IdentifierRedirector,
    private val storeIdentificationSessionData: DocumentView,
    private val rxJavaUtils: RxJavaUtils
) {

    /**
     * Only signals that the document type is set; it does not clear stored session data.
     */
    fun clearSession() {
        storeIdentificationSessionData.onDocumentTypeSet()
    }

    /**
     * Stores the document type, sends it to the backend for each value of the session-started
     * stream and reports the selected document type to GallazaUserFlowController
     */
    fun requestDocumentType(documentTypeClass: DocumentTypeClass, documentTypeRequest: DocumentTypeRequest, compositeDisposable: CompositeDisposable) {
        // The document type signal is reset and the document type set before the backend call,
        // not after it succeeds.
        storeIdentificationSessionData.resetDocumentTypeSet()
        storeIdentificationSessionData.showDocumentType(documentTypeClass)

        compositeDisposable.add(
            storeIdentificationSessionData.isSessionStartedStream.subscribeOn(rxJavaUtils.ioScheduler).observeOn(rxJavaUtils.uiScheduler)
                .concatMapSingle {
                    // Retries up to 5 times with a 1-second setting per retry before the error
                    // reaches handleError.
                    apiService.setDocumentType(documentTypeRequest).subscribeOn(rxJavaUtils.ioScheduler)
                        .retryWhenError(5, 1L, false).observeOn(rxJavaUtils.uiScheduler)
                }.subscribeOn(rxJavaUtils.ioScheduler).observeOn(rxJavaUtils.uiScheduler).subscribe({
                    // onDocumentSelected is skipped when the request has no document type, but
                    // loading is still hidden.
                    documentTypeRequest.documentType?.let { GallazaUserFlowController.onDocumentSelected(it) }
                    clearSession()
                }, { error ->
                    errorUseCase.handleError(error)
                })
        )
    }





}
