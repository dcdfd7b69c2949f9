/*
 * Exercises LivenessIdCheckPresenter against a local GallazaBackend reached over Retrofit,
 * building the liveness SDK's result objects through reflection. The presenter's LivenessCallbacks
 * and the session's callbacks both write into one queue, so each test reads events in the order
 * they happened. Every presenter first tries to initialise the liveness SDK, and the backend
 * refuses this with a 403. The tests then feed face and ID scan results in directly and check what
 * is reported and uploaded.
 */
package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases

import android.graphics.Bitmap
import app.api.ComponentRegistry
import app.confirmation.mapper.partnerInfo
import app.core.utils.RxJavaUtils
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import app.liveness.di.LivenessUseCaseProvider
import backend.GallazaBackend
import backend.retrofit
import com.facetec.zoom.sdk.ZoomFaceMapResultCallback
import com.facetec.zoom.sdk.ZoomFaceMetrics
import com.facetec.zoom.sdk.ZoomIDScanMetrics
import com.facetec.zoom.sdk.ZoomIDScanNextStep
import com.facetec.zoom.sdk.ZoomIDScanResult
import com.facetec.zoom.sdk.ZoomIDScanResultCallback
import com.facetec.zoom.sdk.ZoomIDScanStatus
import com.facetec.zoom.sdk.ZoomSDK
import com.facetec.zoom.sdk.ZoomSDKStatus
import com.facetec.zoom.sdk.ZoomSessionResult
import com.facetec.zoom.sdk.ZoomSessionStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Results the FaceTec stand-in would hand over, made directly: its constructors are not public. */
inline fun <reified T> zoom(vararg args: Any?): T =
    T::class.java.declaredConstructors.single().run { isAccessible = true; newInstance(*args) as T }

/**
 * Builds a face session result with the given status and session id, plus face metrics that hold a
 * blank 48 by 64 bitmap.
 */
fun faceResult(status: ZoomSessionStatus, sessionId: String = "session"): ZoomSessionResult =
    zoom(status, sessionId, zoom<ZoomFaceMetrics>(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888)))

/** The running session's side of the callbacks, noting each call. */
class SessionCallbacks(private val calls: MutableCollection<String>) : ZoomFaceMapResultCallback, ZoomIDScanResultCallback {
    // Each callback only records its name, plus the next step's enum name, so a test can assert
    // which one the presenter chose.
    override fun succeed() { calls.add("succeed") }
    override fun succeed(nextStep: ZoomIDScanNextStep) { calls.add("next $nextStep") }
    override fun cancel() { calls.add("cancel") }
}

@RunWith(RobolectricTestRunner::class)
class LivenessIdCheckPresenterTest {

    /**
     * Port 0 lets the server choose a free port; the backend starts as the test object is built,
     * so each test gets its own, which stop shuts down.
     */
    private val backend = GallazaBackend(0).start()
    private val token = backend.newToken()
    /**
     * Both callback sets write into this blocking queue, which is read with a timeout because the
     * uploads finish on the io scheduler.
     */
    private val events = LinkedBlockingQueue<String>()
    private val context = RuntimeEnvironment.getApplication()
    private val sdk = SessionCallbacks(events)
    private val callbacks = object : LivenessCallbacks {
        // The HTTP code is put into the event so the licence refusal can be recognised; errors
        // that are not HTTP errors show as null.
        override fun onError(t: Throwable) { events.add("onError ${(t as? HttpException)?.code()}") }
        override fun onSuccess() { events.add("onSuccess") }
        override fun onCancel() { events.add("onCancel") }
        override fun onStart() { events.add("onStart") }
        override fun onFinish() { events.add("onFinish") }
    }

    /**
     * Property initialisers and init blocks run in declaration order, so the registry points at
     * this backend before useCases below asks it for its component.
     */
    init {
        ComponentRegistry.retrofit = backend.retrofit()
    }

    private val useCases = LivenessUseCaseProvider(ComponentRegistry.getComponent())

    private fun presenter(): LivenessIdCheckPresenter {
        val settings = GallazaSettings.GallazaBuilder().withAuthToken(token).build()
        val details = IdentificationUserDetails(partnerInfo(), settings, StoreUserDetailsImpl(), emptyList())
        val schedulers = object : RxJavaUtils {
            override fun getIoScheduler() = Schedulers.io()
            // Trampoline runs UI-side work at once on the calling thread, while network calls
            // still go to io.
            override fun getUiScheduler() = Schedulers.trampoline()
        }
        return LivenessIdCheckPresenter(
            details, schedulers, useCases.sessionTokenUseCase, useCases.enrollUserUseCase, useCases.uploadIdScanUseCase,
            CompositeDisposable(), context, callbacks, useCases.resultMapper, useCases.errorMapper,
            useCases.zoomInitializer, ZoomIdCheckInitializationParentVC.ConfirmationView
        )
    }

    /**
     * Gives null after ten seconds without an event, which then fails the assertEquals it feeds.
     */
    private fun next() = events.poll(10, TimeUnit.SECONDS)

    @After
    fun stop() = backend.stop()

    @Test
    fun theRefusedLicenceEndsTheCheckInItsErrorAndTheSdkStaysUninitialised() {
        // Creating the presenter is enough to start the SDK initialisation that the backend
        // refuses.
        presenter()
        assertEquals("onCancel", next())
        assertEquals("onError 403", next())
        // The refusal leaves the SDK uninitialised, yet the other tests still feed results
        // straight to the presenter.
        assertEquals(ZoomSDKStatus.NOT_INITIALIZED, ZoomSDK.getStatus(context))
    }

    @Test
    fun anAcceptedFaceAndIdScanAreUploadedAndTheCheckFinishes() {
        val presenter = presenter()
        assertEquals(listOf("onCancel", "onError 403"), listOf(next(), next()))
        // A fresh session token is fetched from the backend with a blocking call, so the results
        // below can carry it as their session id.
        val sessionToken = useCases.sessionTokenUseCase.fetchSessionToken(token).blockingGet().sessionToken

        presenter.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, sessionToken), sdk)
        // A successful face session moves the scan on to choosing an ID card instead of ending the
        // session.
        assertEquals("next SELECT_ID_CARD", next())
        val front = arrayListOf("front"); val back = arrayListOf("back")
        presenter.processZoomIDScanResultWhileZoomWaits(
            zoom(ZoomIDScanStatus.SUCCESS, zoom<ZoomIDScanMetrics>(byteArrayOf(1, 2), sessionToken, front, back)), sdk
        )
        // After the ID scan succeeds, the expected order is onSuccess, then the session's cancel,
        // then onFinish.
        assertEquals(listOf("onSuccess", "cancel", "onFinish"), listOf(next(), next(), next()))
        // The backend stored both an enrolment and an ID scan for the token, so both uploads
        // reached it.
        assertNotNull(backend.session(token).enrollmentId)
        assertNotNull(backend.session(token).idScanId)
    }

    @Test
    fun aFailedFaceOrIdScanIsCancelledAndNothingIsUploaded() {
        val presenter = presenter()
        assertEquals(listOf("onCancel", "onError 403"), listOf(next(), next()))

        // An upload starts with the session's next step or the scan's success, called before each returns
        presenter.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.TIMEOUT), sdk)
        presenter.processZoomIDScanResultWhileZoomWaits(zoom(ZoomIDScanStatus.UNSUCCESS, null), sdk)
        // A SUCCESS status that carries null metrics is cancelled as well.
        presenter.processZoomIDScanResultWhileZoomWaits(zoom(ZoomIDScanStatus.SUCCESS, null), sdk)
        // Only the three cancels are queued, so none of these results started an upload or reached
        // the presenter's callbacks.
        assertEquals(listOf("cancel", "cancel", "cancel"), events.toList())
    }
}
