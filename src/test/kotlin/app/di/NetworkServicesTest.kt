/*
 * Drives the network services against a running backend: loading onboarding data, starting a
 * session, registering the platform, and turning failed requests into stored error identifiers.
 * The redirector stores each identifier in a session store, which a test observer watches. The
 * identification result goes through the shared delay scheduler, which autoStatus reads back. The
 * settings helper also pushes its settings into the store the fetchers read, so it must run before
 * the loader is used.
 */
package app.di

import android.os.Bundle
import android.os.Looper
import app.core.utils.RxJavaUtilsImpl
import app.countries.CountriesViewModel
import app.countries.CountryCodeUseCase
import app.data.onboarding.DeviceTypeRegistrar
import app.data.onboarding.DocumentTypesFetcher
import app.data.onboarding.OnboardingDataLoader
import app.data.onboarding.PartnerInfoFetcher
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.flow.DocumentView
import app.identification.flow2.SessionStarter
import app.identification.results.presenters.AutoIdentificationResultHandler
import app.identification.results.presenters.RedirectUrlRepository
import app.identifier.error.ErrorParser
import app.identifier.redirect.ErrorStoreHolder
import app.identifier.redirect.IdentifierRedirector
import app.identifier.store.SessionStore
import app.inject.DelayScheduler
import app.network.auth.RequestAuthenticator
import backend.sdkBackend
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.lang.reflect.Proxy

/**
 * The network services, built as ServiceContainer builds them, against the backend stand-in on
 * the port of the gallaza_base_url resource.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkServicesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = sdkBackend(1)
    private val api = ApiServiceProvider(app).apiService
    private val rx = RxJavaUtilsImpl()
    private val disposable = CompositeDisposable()
    private val delays = DelayScheduler()
    private val store = SessionStore()
    /**
     * Records every identifier stored for the redirector, in order; a count of zero shows that no
     * error was reported.
     */
    private val identifiers = ErrorStoreHolder(store).identifierSubject.test()
    private val settingsStore = StoreUserDetailsImpl()
    private val viewCalls = mutableListOf<String>()
    /**
     * Logs the name of each view call and returns null, so only methods with an object or no
     * return value can be called on it.
     */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DocumentView::class.java)) { _, m, _ ->
        viewCalls += m.name
        null
    } as DocumentView

    @After
    fun stop() {
        disposable.clear()
        backend.stop()
    }

    /**
     * Each call replaces the settings in settingsStore, which the document type and partner
     * fetchers read.
     */
    private fun settings(token: String, method: GallazaInitializationMethod = GallazaInitializationMethod.REGULAR) =
        GallazaSettings.GallazaBuilder().withAuthToken(token).build().also {
            it.setGallazaInitializationMethod(method)
            settingsStore.applySettings(it, GallazaInternalSettings())
        }

    /**
     * The redirect URL request takes its authentication from these settings, so a token the
     * backend does not know makes that request fail.
     */
    private fun redirector(settings: GallazaSettings) = IdentifierRedirector(
        settings, disposable, store, RedirectUrlRepository(api, rx, RequestAuthenticator(settings)), rx,
        AutoIdentificationResultHandler(delays.autoStatusListener), delays.identificationFailureHandler
    )

    private fun loader() = OnboardingDataLoader(
        CountriesViewModel(app, false), DocumentTypesFetcher(api, settingsStore),
        PartnerInfoFetcher(api, settingsStore), CountryCodeUseCase(api)
    )

    /**
     * Blocks on a full onboarding load for the partner info, so the backend and the applied
     * settings must be ready; the document list starts empty.
     */
    private fun sessionStarter(settings: GallazaSettings, redirector: IdentifierRedirector): SessionStarter {
        val holder = IdentificationUserDetailsHolder()
        holder.initialize(settings, loader().loadOnboardingData().blockingGet().partnerInfo, settingsStore, mutableListOf())
        return SessionStarter(api, holder.userDetailsService, redirector, view, rx)
    }

    /** Runs the main looper until the answers that the IO threads hand to it have come. */
    private fun awaitMain(done: () -> Boolean) {
        // Gives up after ten seconds, idling every 10 ms; done is checked once more at the end, so
        // a timeout fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    /**
     * Builds an HTTP error with the given status whose body is the raw text, with no media type.
     */
    private fun http(code: Int, body: String) = HttpException(Response.error<Any>(code, ResponseBody.create(null, body)))

    /**
     * Saves the delay scheduler's state into an empty Bundle and reads the stored result's auto
     * status; the !! fails if no result was saved.
     */
    private fun autoStatus() = Bundle().also { delays.identificationResultStateSaver.saveState(it) }
        .getParcelable<IdentificationResult>("IDENTIFICATION_RESULT_DATA_KEY")!!.autoStatus

    @Test
    fun loadsTheDocumentTypesThePartnerAndTheCountryOfTheSession() {
        settings(backend.newToken())
        backend.partner.country = "DE"
        backend.geoCountry = "PL"
        val data = loader().loadOnboardingData().blockingGet()
        assertEquals(listOf("PASSPORT", "ID_CARD", "RESIDENCE_PERMIT", "DRIVER_LICENSE"), data.documentTypes.map { it.documentTypeEnum.name })
        // ID_CARD is second in the list and has front, back and face steps.
        assertEquals(listOf("FRONT", "BACK", "FACE"), data.documentTypes[1].originalStepList)
        assertEquals(IssuingCountryInPartnerInfo.IssuingCountryProvided("DE"), data.partnerInfo.country)
        assertTrue(data.partnerInfo.isShowDocumentSelection)
        // The session's country comes from the backend's geo country, not the partner's.
        assertEquals("PL", data.countyCodeFromIP.countryCode)
    }

    @Test
    fun startsTheSessionOnce() {
        val token = backend.newToken()
        val settings = settings(token)
        val starter = sessionStarter(settings, redirector(settings))
        starter.startSession(token, disposable)
        awaitMain { "onSessionStarted" in viewCalls }
        assertTrue(backend.session(token).started)

        // Already started: only the local state is cleared, no second start is sent (a sent one clears it on its answer).
        backend.session(token).started = false
        starter.startSession(token, disposable)
        // A size of exactly two means each start made just one view call.
        awaitMain { viewCalls.size == 2 }
        assertFalse(backend.session(token).started)
        assertEquals(0, identifiers.valueCount())
    }

    @Test
    fun registersTheMobilePlatform() {
        val token = backend.newToken()
        val settings = settings(token)
        DeviceTypeRegistrar(redirector(settings), api, settings, disposable, rx).registerDeviceType()
        // Stops waiting on either a registered platform or a stored error, so a failed request
        // ends in an assertion rather than a timeout.
        awaitMain { backend.session(token).platform != null || identifiers.valueCount() > 0 }
        assertEquals("MOBILE_SDK", backend.session(token).platform)
        assertEquals(0, identifiers.valueCount())
    }

    @Test
    fun withManualResultsTheRedirectComesFirstAndSetsTheResult() {
        val badRequest = http(400, "{\"identifier\":\"BAD\"}")
        // The redirect of a cancelled session says it failed; then the error itself is stored.
        val token = backend.newToken()
        backend.session(token).cancelled = true
        redirector(settings(token, GallazaInitializationMethod.WITH_MANUAL_RESULTS)).handleError(badRequest)
        awaitMain { identifiers.valueCount() == 1 }
        identifiers.assertValue("BAD")
        assertEquals(AutoIdentificationStatus.FAILED, autoStatus())

        // A redirect that can't be had fails the result, and its own error is the one stored.
        delays.identificationResultStore.saveResult(IdentificationResult(AutoIdentificationStatus.UNVERIFIED, InternalManualIdentificationStatus.INACTIVE))
        redirector(settings("unknown", GallazaInitializationMethod.WITH_MANUAL_RESULTS)).handleError(badRequest)
        awaitMain { identifiers.valueCount() == 2 }
        assertEquals(ErrorsHelper.TOKEN_NOT_VALID_IDENTIFIER, identifiers.values()[1])
        assertEquals(AutoIdentificationStatus.FAILED, autoStatus())
    }

    @Test
    fun errorsWithoutAnIdentifierMapToTheSdksOwn() {
        val redirector = redirector(settings(backend.newToken()))
        // Each direct handleError call stores its identifier before returning. A 5xx gives the
        // server error identifier even when the body names one. A client error without an
        // identifier and a non-HTTP error both give the malformed-JSON identifier.
        redirector.handleError(http(503, "{\"identifier\":\"BUSY\"}"))
        redirector.handleError(http(404, "{\"message\":\"gone\"}"))
        redirector.handleError(IllegalStateException())
        backend.stop()
        // With the backend stopped, this request fails, and the assertion right after subscribe
        // expects that failure to have reached handleError already.
        api.getRedirectUrl(AuthTokenRequest("any")).subscribe({}, redirector::handleError)
        identifiers.assertValues(
            ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER, ErrorsHelper.MALFORMED_JSON_IDENTIFIER,
            ErrorsHelper.MALFORMED_JSON_IDENTIFIER, ErrorsHelper.MALFORMED_JSON_IDENTIFIER
        )
        // ErrorParser alone maps differently: a 409 body identifier is kept, while a 404 without
        // one, a 500 with one and a non-HTTP error all give the server error identifier.
        val parser = ErrorParser()
        assertEquals("BUSY", parser.extractIdentifier(http(409, "{\"identifier\":\"BUSY\"}")))
        assertEquals(ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER, parser.extractIdentifier(http(404, "{\"message\":\"gone\"}")))
        assertEquals(ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER, parser.extractIdentifier(http(500, "{\"identifier\":\"BUSY\"}")))
        assertEquals(ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER, parser.extractIdentifier(IllegalStateException()))
    }
}
