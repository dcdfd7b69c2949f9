/*
 * Builds the cancel controller on a fake backend, runs it and checks two results: a FAILED auto
 * status reaches the host listener, and the backend session is marked cancelled. The collaborators
 * are built by hand in the same way as the identification flow tests, with DelayScheduler
 * supplying the shared listeners and callbacksDelivery.
 */
package app.identification.flow2

import app.api.ApiService
import app.confirmation.mapper.partnerInfo
import app.core.utils.RxJavaUtils
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.callbacks.delivery.ResultsDataListener
import app.identification.details.IdentificationUserDetails
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.RedirectUrlRepository
import app.identifier.redirect.IdentifierRedirector
import app.identifier.store.IdentifierStoreImpl
import app.inject.DelayScheduler
import app.network.auth.AuthTokenProvider
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CancelIdentificationControllerTest {

    /**
     * The fake backend starts with the test and is stopped after it, so every test has its own
     * server.
     */
    private val backend = GallazaBackend(0).start()

    @After
    fun stop() = backend.stop()

    @Test
    fun cancellingEndsTheSessionAndDeliversAFailedResult() {
        val token = backend.newToken()
        val api = backend.retrofit().create(ApiService::class.java)
        // IO work runs on the IO pool and UI work runs at once on the calling thread, so the
        // delivery may come from another thread.
        val schedulers = object : RxJavaUtils {
            override fun getIoScheduler() = Schedulers.io()
            override fun getUiScheduler() = Schedulers.trampoline()
        }
        val settings = GallazaSettings.GallazaBuilder().withAuthToken(token).build()
        // The initialization method is set before the settings reach any consumer.
        settings.setGallazaInitializationMethod(GallazaInitializationMethod.REGULAR)
        val results = DelayScheduler()
        val urls = RedirectUrlRepository(api, schedulers, AuthTokenProvider { AuthTokenRequest(token) })
        // The auto status handler writes into the same scheduler whose callbacksDelivery is
        // observed below.
        val autoStatus = AutoIdentificationResultHandler(results.autoStatusListener)
        val errors = IdentifierRedirector(settings, CompositeDisposable(), IdentifierStoreImpl(), urls, schedulers, autoStatus, results.identificationFailureHandler)
        val delivered = LinkedBlockingQueue<IdentificationResult>()
        // The listener is added before run so the delivered result is caught. ResultsDataListener
        // is built from a lambda.
        results.callbacksDelivery.addListener(ResultsDataListener { delivered.add(it) })

        // callbacksDelivery is passed in, so the controller's failed result reaches the listener
        // above.
        CancelIdentificationController(
            api, IdentificationUserDetails(partnerInfo(), settings, StoreUserDetailsImpl(), emptyList()),
            urls, CompositeDisposable(), schedulers, errors, autoStatus, results.callbacksDelivery
        ).run()

        // poll gives null after 10 seconds, so a missing delivery fails at the !!.
        assertEquals(AutoIdentificationStatus.FAILED, delivered.poll(10, TimeUnit.SECONDS)!!.autoStatus)
        assertTrue(backend.session(token).cancelled)
    }
}
