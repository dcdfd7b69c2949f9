/*
 * Checks how IdentificationFlow polls a fake backend for results. In one test, polling continues
 * while processing runs until it finishes, and the approved auto status is then stored in
 * DelayScheduler. In the other, a finish right after a reset leaves exactly one poll running.
 * flowFor wires a flow for a given token and copies every outcome it publishes into a blocking
 * queue, which the test thread reads with timeouts.
 */
package app.identification.results.presenters

import app.api.ApiService
import app.confirmation.mapper.partnerInfo
import app.core.utils.RxJavaUtils
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import app.identifier.redirect.IdentifierRedirector
import app.identifier.store.IdentifierStoreImpl
import app.inject.DelayScheduler
import app.network.auth.AuthTokenProvider
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationOutcome
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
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
class IdentificationFlowTest {

    private val backend = GallazaBackend(0).start()
    private val api = backend.retrofit().create(ApiService::class.java)
    private val schedulers = object : RxJavaUtils {
        override fun getIoScheduler() = Schedulers.io()
        override fun getUiScheduler() = Schedulers.trampoline()
    }
    private val results = DelayScheduler()
    /**
     * The identifier store and scheduler are shared by every flow that one test builds.
     */
    private val identifiers = IdentifierStoreImpl()
    private val outcomes = LinkedBlockingQueue<IdentificationOutcome>()

    /**
     * Builds settings, details, redirect lookup and error handling for the token. It then
     * subscribes before returning, so the outcomes from a later reset are all queued.
     */
    private fun flowFor(token: String): IdentificationFlow {
        val settings = GallazaSettings.GallazaBuilder().withAuthToken(token).build()
        settings.setGallazaInitializationMethod(GallazaInitializationMethod.REGULAR)
        val details = IdentificationUserDetails(partnerInfo(), settings, StoreUserDetailsImpl(), emptyList())
        val urls = RedirectUrlRepository(api, schedulers, AuthTokenProvider { AuthTokenRequest(token) })
        val autoStatus = AutoIdentificationResultHandler(results.autoStatusListener)
        val errors = IdentifierRedirector(settings, CompositeDisposable(), identifiers, urls, schedulers, autoStatus, results.identificationFailureHandler)
        return IdentificationFlow(details, api, errors, schedulers, CompositeDisposable(), urls, autoStatus)
            .also { it.getResultsSubject().subscribe { outcome -> outcomes.add(outcome) } }
    }

    /**
     * Waits up to 30 seconds. A timeout yields null and a non-response outcome has the wrong type,
     * so either case fails the cast.
     */
    private fun nextResponse() = (outcomes.poll(30, TimeUnit.SECONDS) as IdentificationOutcome.ResponseOutcome).data

    @After
    fun stop() = backend.stop()

    @Test
    fun resultsArePolledUntilProcessingFinishesThenTheAutoStatusIsStored() {
        val token = backend.newToken()
        // A passport session with front and face photos, so the backend has what it needs to
        // finish processing.
        backend.session(token).apply {
            documentType = "PASSPORT"
            photos["FRONT"] = byteArrayOf(1)
            photos["FACE"] = byteArrayOf(2)
        }
        val flow = flowFor(token)

        // reset starts polling; processing has not been started yet, so the first answer is
        // NOT_STARTED.
        flow.reset()
        assertEquals("NOT_STARTED", nextResponse().processingStatus)
        // Starting the process straight through the API, while the flow keeps polling, is what
        // moves the session on to FINISHED.
        api.startProcess(AuthTokenRequest(token)).blockingGet()

        val finished = nextResponse()
        assertEquals("FINISHED", finished.processingStatus)
        assertEquals("APPROVED", finished.identificationStatus)
        // Reads the stored auto status by adding a listener that callbacksDelivery calls at once,
        // then removing it. If no call is made, auto stays null and the assert fails.
        assertEquals(AutoIdentificationStatus.APPROVED, results.callbacksDelivery.let {
            var auto: AutoIdentificationStatus? = null
            it.addListener { result -> auto = result.autoStatus }
            it.clearListeners()
            auto
        })
    }

    @Test
    fun aFinishAfterAResetLeavesOnePollRunning() {
        val token = backend.newToken()
        backend.session(token).documentType = "PASSPORT"
        val flow = flowFor(token)

        flow.reset()
        flow.finish()
        // Two running polls would each answer NOT_STARTED at once, so an empty queue for 1.5
        // seconds after the first answer shows that only one poll is running.
        assertEquals("NOT_STARTED", nextResponse().processingStatus)
        // The one poll asks again only after 3 seconds
        assertEquals(null, outcomes.poll(1500, TimeUnit.MILLISECONDS))
    }

}
