/*
 * Wires the identification flow presenter to a fake backend and checks that a retake uploads only
 * the steps marked for retaking. After the last upload, processing must start again and polling
 * must reach FINISHED. The fields build one object graph per test: the DelayScheduler holds result
 * state, IdentificationFlow polls the backend, and the presenter drives uploads through the
 * ImageCompressor. Polling outcomes are read on the test thread from a blocking queue.
 */
package app.identification.flow

import app.api.ApiService
import app.confirmation.mapper.partnerInfo
import app.core.utils.RxJavaUtils
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import app.identification.flow2.IdentificationResultsHolder
import app.identification.mapping.RetakeStepMapper
import app.identification.results.callbacks.ImageCompressor
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.IdentificationFlow
import app.identification.results.presenters.ProcessingTokenService
import app.identification.results.presenters.RedirectUrlRepository
import app.identifier.redirect.IdentifierRedirector
import app.identifier.store.IdentifierStoreImpl
import app.inject.DelayScheduler
import app.network.auth.AuthTokenProvider
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationOutcome
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IdentificationFlowPresenterTest {

    private val backend = GallazaBackend(0).start()
    private val token = backend.newToken()
    private val api = backend.retrofit().create(ApiService::class.java)
    /**
     * Background work runs on the IO pool while UI work runs at once on the calling thread, so
     * outcomes arrive off the test thread and are read with a timeout.
     */
    private val schedulers = object : RxJavaUtils {
        override fun getIoScheduler() = Schedulers.io()
        override fun getUiScheduler() = Schedulers.trampoline()
    }
    private val settings = GallazaSettings.GallazaBuilder().withAuthToken(token).build()
        .apply { setGallazaInitializationMethod(GallazaInitializationMethod.REGULAR) }
    private val details = IdentificationUserDetails(partnerInfo(), settings, StoreUserDetailsImpl(), emptyList())
    private val results = DelayScheduler()
    /**
     * The token provider supplies the same token the backend issued, so requests match that
     * session.
     */
    private val urls = RedirectUrlRepository(api, schedulers, AuthTokenProvider { AuthTokenRequest(token) })
    private val autoStatus = AutoIdentificationResultHandler(results.autoStatusListener)
    /**
     * Errors reach the same DelayScheduler through its failure handler.
     */
    private val errors = IdentifierRedirector(settings, CompositeDisposable(), IdentifierStoreImpl(), urls, schedulers, autoStatus, results.identificationFailureHandler)
    private val polling = IdentificationFlow(details, api, errors, schedulers, CompositeDisposable(), urls, autoStatus)
    private val uploads = ImageCompressor()
    private val presenter = IdentificationFlowPresenter(
        CompositeDisposable(), CompositeDisposable(), CompositeDisposable(), details, uploads,
        ProcessingTokenService(api), polling, RetakeStepMapper(), errors, schedulers, null, results.callbacksDelivery
    )
    /**
     * Subscribes as soon as the field is built, before any test step, so no response outcome is
     * missed. ofType drops every other kind of outcome.
     */
    private val outcomes = LinkedBlockingQueue<IdentificationOutcome.ResponseOutcome>()
        .also { queue -> polling.getResultsSubject().ofType(IdentificationOutcome.ResponseOutcome::class.java).subscribe { queue.add(it) } }

    @After
    fun stop() = backend.stop()

    @Test
    fun aRetakeUploadsOnlyTheFailedStepsThenProcessesAndPollsAgain() {
        // The session's document type has to match the type the presenter is told about below.
        backend.session(token).documentType = "ID_CARD"
        // All three steps are set for both lists, so the retake picks from FRONT, BACK and FACE.
        presenter.showDocumentType(DocumentTypeClass(DocumentTypeEnum.ID_CARD, mutableListOf("FRONT", "BACK", "FACE"), mutableListOf("FRONT", "BACK", "FACE")))
        presenter.onDocumentTypeSet()
        presenter.onIssuingCountrySet()

        // Saving the retake steps is what fills uploadsStepsList. BACK is true there, so it is
        // left out.
        IdentificationResultsHolder(polling, presenter)
            .saveRetakeSteps(Gson().fromJson("""{"FRONT":false,"BACK":true,"FACE":false}""", RetakeSteps::class.java))

        assertEquals(listOf("FRONT", "FACE"), uploads.uploadsStepsList)
        for ((number, step) in listOf("FRONT", "FACE").withIndex()) {
            // Each step is registered and then reported uploaded with its index into the upload
            // list, 0 for FRONT and 1 for FACE.
            presenter.registerUpload(number)
            presenter.onPhotoUploaded(Any(), uploads.uploadsStepsList, number, step)
        }
        // poll returns null after 10 seconds, so the !! fails the test if processing never
        // finishes.
        assertEquals("FINISHED", outcomes.poll(10, TimeUnit.SECONDS)!!.data.processingStatus)
        // One start means the retake started processing exactly once.
        assertEquals(1, backend.session(token).processStarts)
    }

    @Test
    fun aRetakeWithoutAChosenDocumentTypeStillGoesOnToTheResults() {
        // showDocumentType is never called here, so the presenter has no chosen document type when
        // the retake begins.
        backend.session(token).documentType = "PASSPORT"
        presenter.onDocumentTypeSet()
        presenter.onIssuingCountrySet()

        IdentificationResultsHolder(polling, presenter)
            .saveRetakeSteps(Gson().fromJson("""{"FRONT":false,"FACE":true}""", RetakeSteps::class.java))
        presenter.registerUpload(0)
        presenter.onPhotoUploaded(Any(), uploads.uploadsStepsList, 0, "FRONT")

        assertEquals("FINISHED", outcomes.poll(10, TimeUnit.SECONDS)!!.data.processingStatus)
    }
}
