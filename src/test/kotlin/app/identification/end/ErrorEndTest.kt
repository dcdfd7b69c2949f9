/*
 * Launches the legacy flow with a token the fake backend does not know and checks that the host
 * receives the error result code. The error carries the backend's identifier and the SDK's
 * localized message for it.
 */
package app.identification.end

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallazaSdk.R
import flow.HostFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorEndTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun anUnknownTokenEndsWithTheErrorCodeAndTheBackendsError() {
        flow.launchLegacy { withAuthToken("unknown-token") }
        flow.idleUntil { flow.activity.isFinishing }
        val (code, data) = flow.hostResult()
        assertEquals(GallazaController.ERROR_CODE, code)
        // The !! fails the test if the error extra is missing.
        val error = data!!.getParcelableExtra<GallazaErrorResponse>(GallazaController.ON_ERROR)!!
        assertEquals("TOKEN_NOT_VALID", error.identifier)
        // The message is compared with the app's string resource.
        assertEquals(flow.app.getString(R.string.gallaza_error_message_token_not_valid), error.message)
    }
}
