/*
 * Tests how document analysis waits for a finished upload, then polls the backend for the analysed
 * document. The answer becomes a success, or a failure after ten polls that find only the known
 * front. It also tests how the analysis presenter reacts to a started session. A TestScheduler
 * serves as both the IO and the computation scheduler, so polls happen only when the test moves
 * virtual time. frontAnalysed fills in the backend session, while ProcessingState holds the front
 * processing id the code compares against it.
 */
package app.identification.analysis

import android.graphics.Bitmap
import app.api.ApiService
import app.confirmation.mapper.partnerInfo
import app.core.utils.RxJavaUtils
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import app.identification.flow.DocumentView
import app.identification.result.IdentificationResult
import app.identification.result.IdentificationStatus
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.RedirectUrlRepository
import app.identification.state.ProcessingState
import app.identifier.redirect.IdentifierRedirector
import app.identifier.store.IdentifierStoreImpl
import app.inject.DelayScheduler
import app.network.auth.AuthTokenProvider
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DocumentAnalysisTest {

    private val backend = GallazaBackend(0).start()
    private val token = backend.newToken()
    private val api = backend.retrofit().create(ApiService::class.java)
    /**
     * Installed globally as the computation scheduler so timed operators run on the virtual clock;
     * stop resets RxJavaPlugins so later tests get real schedulers.
     */
    private val time = TestScheduler().also { scheduler -> RxJavaPlugins.setComputationSchedulerHandler { scheduler } }
    private val schedulers = object : RxJavaUtils {
        override fun getIoScheduler() = time
        override fun getUiScheduler() = Schedulers.trampoline()
    }
    /**
     * Neither subject has a first value, so nothing starts until a test emits.
     */
    private val uploaded = BehaviorSubject.create<Boolean>()
    private val sessionStarted = BehaviorSubject.create<Boolean>()
    /**
     * The user's choice: a passport with front and face, which the backend's ID card answer
     * replaces in the first test.
     */
    private val chosen = DocumentTypeClass(DocumentTypeEnum.PASSPORT, mutableListOf("FRONT", "FACE"), mutableListOf("FRONT", "FACE"))
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DocumentView::class.java)) { _, method, _ ->
        when (method.name) {
            "isPhotoUploadedStream" -> uploaded
            "isSessionStartedStream" -> sessionStarted
            "getDocumentType" -> chosen
            else -> null
        }
    } as DocumentView
    private val state = ProcessingState()
    private val information: DocumentInformationUseCase
    private val errors: IdentifierRedirector

    init {
        val settings = GallazaSettings.GallazaBuilder().withAuthToken(token).build()
        settings.setGallazaInitializationMethod(GallazaInitializationMethod.REGULAR)
        information = DocumentInformationUseCase(api, IdentificationUserDetails(partnerInfo(), settings, StoreUserDetailsImpl(), emptyList()))
        // Redirect URLs are requested with this test's token.
        val urls = RedirectUrlRepository(api, schedulers, AuthTokenProvider { AuthTokenRequest(token) })
        val results = DelayScheduler()
        errors = IdentifierRedirector(settings, CompositeDisposable(), IdentifierStoreImpl(), urls, schedulers,
            AutoIdentificationResultHandler(results.autoStatusListener), results.identificationFailureHandler)
    }

    /**
     * Makes the backend answer as if it had analysed an ID card front under the given processing
     * id.
     */
    private fun frontAnalysed(frontProcessingId: String) = backend.session(token).apply {
        documentType = "ID_CARD"
        photos["FRONT"] = byteArrayOf(1)
        processingIds["FRONT"] = frontProcessingId
    }

    /**
     * Builds a new manager, collects its results into a list that keeps growing as time moves,
     * submits a 1 by 1 bitmap and runs what is due at the current virtual time.
     */
    private fun analysisResults(): MutableList<IdentificationResult> {
        val manager = DocumentAnalysisManager(CompositeDisposable(), information, state, view, errors, schedulers)
        val results = mutableListOf<IdentificationResult>()
        manager.getResultsSubject().subscribe { results.add(it) }
        manager.submitBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        time.triggerActions()
        return results
    }

    /**
     * Moves the virtual clock, running every poll that falls due.
     */
    private fun pollFor(seconds: Long) = time.advanceTimeBy(seconds, TimeUnit.SECONDS)

    @After
    fun stop() {
        backend.stop()
        RxJavaPlugins.reset()
    }

    @Test
    fun theAnalysedDocumentComesBackWithTheStepsLeftAfterTheFront() {
        frontAnalysed("front-1")
        val results = analysisResults()

        uploaded.onNext(true)
        pollFor(3)

        val document = (results.single() as IdentificationResult.Success).updatedDocument
        assertEquals(DocumentTypeEnum.ID_CARD, document.documentTypeEnum)
        // The current step is BACK, the first step left after the front just analysed.
        assertEquals("BACK", document.currentStep)
        assertEquals(listOf("FRONT", "BACK", "FACE"), document.originalStepList)

        // Later polls and uploads neither fetch again nor turn the success into a failure.
        uploaded.onNext(true)
        pollFor(60)
        assertEquals(1, results.size)
    }

    @Test
    fun anUploadThatIsNotDoneStartsNoAnalysis() {
        val results = analysisResults()

        uploaded.onNext(false)
        pollFor(60)

        assertEquals(emptyList<IdentificationResult>(), results)
    }

    @Test
    fun eachUploadFailsAfterTenPollsThatFindOnlyThePreviousFront() {
        frontAnalysed("front-1")
        state.setFrontProcessingId("front-1")
        val results = analysisResults()

        uploaded.onNext(true)
        // Polls fall every three seconds from three seconds on, so the tenth falls at 3 + 9 * 3 =
        // 30 s. At 29 s there is no result yet, and one second more gives Failed.
        pollFor(3 + 9 * 3 - 1)
        assertEquals(emptyList<IdentificationResult>(), results)
        pollFor(1)
        assertEquals(listOf(IdentificationResult.Failed), results)

        uploaded.onNext(true)
        // A new upload starts its own count of ten polls, so 33 s more yield a second Failed.
        pollFor(3 + 10 * 3)
        assertEquals(listOf(IdentificationResult.Failed, IdentificationResult.Failed), results)
    }

    @Test
    fun aStartedSessionStoresTheFrontOfTheAnalysisOrMarksItFailed() {
        val presenter = DocumentAnalyzationPresenter(CompositeDisposable(), state, information, ObserveAnalyzationRequestUseCase(view), errors, schedulers)
        val events = mutableListOf<IdentificationStatus>()
        presenter.getEventSubject().subscribe { events.add(it) }
        presenter.start()

        // The backend has no analysed front yet, so the presenter stops and marks the state
        // failed.
        sessionStarted.onNext(true)
        time.triggerActions()
        assertEquals(listOf(IdentificationStatus.Stopped), events)
        assertTrue(state.isFailed())

        frontAnalysed("front-2")
        // A second start, after the backend has the front, runs again despite the failed state and
        // stores front-2 in the shared state.
        sessionStarted.onNext(true)
        time.triggerActions()
        assertEquals(listOf(IdentificationStatus.Stopped, IdentificationStatus.Running), events)
        assertTrue(state.matchesFrontProcessingId("front-2"))
    }
}
