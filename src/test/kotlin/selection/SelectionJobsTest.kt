package selection

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectionJobsTest {
    private val s = SelectionStart()

    @After
    fun stop() = s.stop()

    @Test
    fun v2CountryAndDocumentTypeChosenOnTheScreensReachTheBackend() {
        s.launchV2()
        s.pickCountryV2("Germany")
        assertEquals("DE", s.session().country)
        s.pickDocument("Passport")
        assertEquals("PASSPORT", s.session().documentType)
    }
}
