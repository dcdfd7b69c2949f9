package app.identification.end

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorEndTest {
    @Test
    fun anUnknownTokenEndsWithTheErrorCodeAndTheBackendsError() {
        val flow = EndOfFlow(known = false) { host, token ->
            GallazaController.getInstance().startActivityForResult(host, 7, GallazaSettings.GallazaBuilder().withAuthToken(token).build())
        }
        try {
            flow.idleUntil { flow.sdk.get().isFinishing }
            val (code, data) = flow.hostResult()
            assertEquals(GallazaController.ERROR_CODE, code)
            assertEquals("TOKEN_NOT_VALID", data!!.getParcelableExtra<GallazaErrorResponse>(GallazaController.ON_ERROR)!!.identifier)
        } finally {
            flow.stop()
        }
    }
}
