package app.liveness.sdk.init

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identification.flow2.IdentificationFailureHandler
import app.identification.results.listeners.IdentificationResultsListener
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.UrlResponseProvider
import app.identifier.redirect.IdentifierRedirector
import app.identifier.store.IdentifierStoreImpl
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LivenessLicenseProviderTest {
    private val backend = GallazaBackend(0).start()

    @After
    fun stop() = backend.stop()

    @Test
    fun theRefusedLicenceGoesToTheSdkErrorAndNoLicenceIsEmitted() {
        val api = backend.retrofit().create(ApiService::class.java)
        val schedulers = object : RxJavaUtils {
            override fun getIoScheduler() = Schedulers.trampoline()
            override fun getUiScheduler() = Schedulers.trampoline()
        }
        val settings = GallazaSettings.GallazaBuilder().withAuthToken(backend.newToken()).build()
            .apply { gallazaInitializationMethod = GallazaInitializationMethod.REGULAR }
        val errors = IdentifierStoreImpl()
        val results = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IdentificationResultsListener::class.java)) { _, _, _ -> null }
        val redirector = IdentifierRedirector(
            settings, CompositeDisposable(), errors, UrlResponseProvider { Single.never() }, schedulers,
            AutoIdentificationResultHandler { }, IdentificationFailureHandler(results as IdentificationResultsListener)
        )
        val provider = LivenessLicenseProvider(CompositeDisposable(), api, schedulers, redirector)

        provider.reset()
        assertEquals("LIVENESS_LICENSE_NOT_VALID", errors.identifiers.value)
        assertFalse(provider.sessionSubject.hasValue())
    }
}
