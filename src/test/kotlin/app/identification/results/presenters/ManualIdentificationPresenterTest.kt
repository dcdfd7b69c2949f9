/*
 * Checks the manual-identification presenter against a local backend, one token per presenter.
 * reviewedSession prepares a passport session with the given photos and starts its process.
 * waitFor then builds a presenter for that token and subscribes to its status subject. Statuses
 * passed to the presenter's constructor callback collect in reported, in order. Results published
 * on the subject collect in published, except WaitingForResults. nextPublished idles the main
 * looper between short polls and returns the first result that arrives, or null.
 */
package app.identification.results.presenters

import android.os.Looper
import app.api.ApiService
import app.confirmation.mapper.partnerInfo
import app.core.utils.RxJavaUtilsImpl
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import app.identifier.error.ErrorParser
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ManualIdentificationPresenterTest {

    private val backend = GallazaBackend(0).start()
    private val api = backend.retrofit().create(ApiService::class.java)
    private val schedulers = RxJavaUtilsImpl()
    /**
     * Holds the statuses in the order the presenter reports them, so the tests compare the whole
     * list, WAITING first.
     */
    private val reported = LinkedBlockingQueue<InternalManualIdentificationStatus>()
    /**
     * Fed only from the status subject, with WaitingForResults filtered out, so it holds only
     * results that end the wait.
     */
    private val published = LinkedBlockingQueue<ManualIdentificationResult>()

    private fun waitFor(token: String): ManualIdentificationPresenter {
        // The first argument is the callback that fills reported.
        val presenter = ManualIdentificationPresenter({ reported.add(it) }, ErrorParser(), api, schedulers)
        val settings = GallazaSettings.GallazaBuilder().withAuthToken(token).build()
        // The presenter gets its token only through these user details, so the token passed to
        // waitFor decides which backend session it asks about.
        presenter.setUserDetails(IdentificationUserDetails(partnerInfo(), settings, StoreUserDetailsImpl(), emptyList()))
        // Subscribes before returning, so any result published later reaches published.
        presenter.getStatusSubject().filter { it !is ManualIdentificationResult.WaitingForResults }.subscribe { published.add(it) }
        presenter.stop()
        return presenter
    }

    /**
     * The photos decide the reviewer's decision in the tests. FRONT plus FACE yields verified true
     * and APPROVED, while FRONT alone yields verified false and FAILED. Each photo is stored as a
     * one-byte array.
     */
    private fun reviewedSession(vararg photos: String): String {
        val token = backend.newToken()
        backend.session(token).documentType = "PASSPORT"
        for (photo in photos) backend.session(token).photos[photo] = byteArrayOf(1)
        // blockingGet waits for the start call to finish, so the session is started before any
        // presenter asks about it.
        api.startProcess(AuthTokenRequest(token)).blockingGet()
        return token
    }

    // Results reach the presenter on the main looper, as in the app, so the looper is idled while waiting
    private fun nextPublished(): ManualIdentificationResult? {
        // Up to 200 rounds of a 50 ms poll, about ten seconds in all. A null return makes the
        // tests' non-null casts throw, or makes their equality checks fail.
        repeat(200) {
            // Runs the main-looper tasks queued so far, which is where results are delivered,
            // before each poll.
            shadowOf(Looper.getMainLooper()).idle()
            published.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun theReviewersDecisionIsReportedAfterWaiting() {
        waitFor(reviewedSession("FRONT", "FACE"))
        assertEquals(true, (nextPublished() as ManualIdentificationResult.ManualIdentificationSuccess).manualIdentificationResults.verified)
        assertEquals(listOf(InternalManualIdentificationStatus.WAITING, InternalManualIdentificationStatus.APPROVED), reported.toList())

        // Cleared so the second check sees only the statuses of the second presenter.
        reported.clear()
        waitFor(reviewedSession("FRONT"))
        assertEquals(false, (nextPublished() as ManualIdentificationResult.ManualIdentificationSuccess).manualIdentificationResults.verified)
        assertEquals(listOf(InternalManualIdentificationStatus.WAITING, InternalManualIdentificationStatus.FAILED), reported.toList())
    }

    @Test
    fun aRefusedTokenEndsTheWaitWithTheBackendsIdentifier() {
        // A token the backend never issued, so no reviewedSession is prepared for it.
        val presenter = waitFor("unknown-token")

        assertEquals(ManualIdentificationResult.ManualIdentificationFailure(GallazaBackend.TOKEN_NOT_VALID), nextPublished())
        // The countdown ends with the wait: its ticks no longer replace the failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After two more seconds of looper time, the subject's current value must still be that
        // same failure.
        assertEquals(ManualIdentificationResult.ManualIdentificationFailure(GallazaBackend.TOKEN_NOT_VALID), presenter.getStatusSubject().value)
    }
}
