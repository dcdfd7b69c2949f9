/*
 * Feeds ZoomLivenessProcessor the session results built by faceResult. It checks what the
 * processor emits on its result, success and close subjects, and which SessionCallbacks it calls,
 * recorded as strings in calls. The test observers are attached when the test instance is built,
 * so every emission in a test is captured.
 */
package app.liveness.sdk.init

import android.util.Base64
import app.confirmation.mapper.partnerInfo
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import app.liveness.state.LivenessSessionNotSuccessfulNeedsAutoRetry
import app.liveness.state.LivenessSessionNotSuccessfulNeedsUserRetry
import app.liveness.state.LivenessSessionSuccessful
import com.facetec.zoom.sdk.ZoomSessionStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.SessionCallbacks
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.faceResult
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZoomLivenessProcessorTest {

    /**
     * This token is expected to come back as the liveness check's token.
     */
    private val settings = GallazaSettings.GallazaBuilder().withAuthToken("token").build()
    private val processor = ZoomLivenessProcessor(IdentificationUserDetails(partnerInfo(), settings, StoreUserDetailsImpl(), emptyList()))
    private val calls = mutableListOf<String>()
    /**
     * Records each callback the processor makes, such as succeed or cancel, in call order.
     */
    private val sdk = SessionCallbacks(calls)
    private val states = processor.resultSubject.test()
    private val successes = processor.successSubject.test()
    private val closes = processor.closeSubject.test()

    @Test
    fun aSuccessfulSessionGivesTheLivenessCheckToUpload() {
        val result = faceResult(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, "sid")
        processor.processZoomSessionResultWhileZoomWaits(result, sdk)

        assertEquals(listOf("succeed"), calls)
        successes.assertValue(true)
        val check = (states.values().single() as LivenessSessionSuccessful).livenessCheck
        assertEquals("token", check.token)
        assertEquals("sid", check.mobileToken)
        // The face map is expected Base64-encoded with NO_WRAP, so it contains no line breaks.
        assertEquals(Base64.encodeToString(result.faceMetrics.zoomFacemap, Base64.NO_WRAP), check.livenessSessionDataBase64)
        assertEquals(1, check.livenessAuditTrailsBase64.size)
    }

    @Test
    fun cameraFailuresRetryThreeTimesThenClose_aTimeoutOrRefusedSessionAsksTheUser_anExceededGracePeriodCloses() {
        // Four camera failures: the first three give auto-retry states, and the fourth gives a
        // close with no state. Each failure cancels the session, which makes 4 of the 7 cancels
        // counted below.
        repeat(4) { processor.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE), sdk) }
        assertEquals(3, states.values().count { it is LivenessSessionNotSuccessfulNeedsAutoRetry })
        closes.assertValue(true)

        // TIMEOUT gives the timeout message and NOT_INITIALIZED the default message, both as
        // user-retry states. Each cancels, bringing the total to 6.
        processor.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.TIMEOUT), sdk)
        processor.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.NOT_INITIALIZED), sdk)
        assertEquals(
            listOf(R.string.gallaza_alert_message_liveness_face_timeout_error, R.string.gallaza_alert_message_liveness_default_error),
            states.values().drop(3).map { (it as LivenessSessionNotSuccessfulNeedsUserRetry).errorMessageId }
        )

        // GRACE_PERIOD_EXCEEDED closes again, adds no state and cancels a seventh time.
        processor.processZoomSessionResultWhileZoomWaits(faceResult(ZoomSessionStatus.GRACE_PERIOD_EXCEEDED), sdk)
        closes.assertValues(true, true)
        // 3 auto-retry states plus 2 user-retry states make 5.
        assertEquals(5, states.values().size)
        assertEquals(List(7) { "cancel" }, calls)
        successes.assertEmpty()
    }
}
