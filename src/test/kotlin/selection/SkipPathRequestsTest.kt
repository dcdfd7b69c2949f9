package selection

import com.gallaza.gallazaSdk.camerasession.CaptureFlow
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_RESULT
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The requests sent on the paths that skip the country or the initial view reach the backend. */
@RunWith(RobolectricTestRunner::class)
class SkipPathRequestsTest {

    @Test
    fun v2CountrySkippedWithoutDocumentSelectionStartsTheSessionByTheConfirmation() {
        val flow = CaptureFlow()
        try {
            flow.backend.partner.isShowDocumentSelection = false
            flow.backend.partner.skipDocumentOnboarding = true
            flow.launch()
            flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
            flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
            flow.waitFor("ConfirmationFragment")
            assertTrue(flow.backend.session(flow.token).started)
        } finally {
            flow.backend.stop()
        }
    }

    @Test
    fun legacyWithoutInitialViewOrCountrySendsTheChosenDocumentType() {
        val s = SelectionStart()
        try {
            s.launchLegacy { withPresentInitialView(false) }
            s.idleUntil { "DocumentSelectionFragment" in s.seen }
            s.pickDocument(s.app.getString(R.string.gallaza_documents_selection_list_item_document_type_id_card))
            assertEquals("ID_CARD", s.session().documentType)
        } finally {
            s.stop()
        }
    }
}
