package com.gallaza.gallazaSdk.camerasession

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENTS
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The partner shows no document selection: the front is captured first and the backend's analysis tells the document. */
@RunWith(RobolectricTestRunner::class)
class DocumentAnalysisConfirmationTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    /** The front captured and analysed: the backend reads the passport that the SDK started with as having [steps]. */
    private fun frontAnalysedForConfirmation(steps: List<String>) {
        // With no document selection, the front is captured before the document type is known.
        flow.backend.partner.isShowDocumentSelection = false
        flow.backend.partner.skipDocumentOnboarding = true // no confirmation before the capture
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        // The answer is set after the capture but before Next, so the analysis of this upload
        // returns these steps.
        flow.backend.documents["PASSPORT"] = steps
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.waitFor(CONFIRMATION)
    }

    @Test
    fun theAnalysedDocumentIsShownForConfirmationAndConfirmGoesOnToItsNextStep() {
        // Listing BACK for a passport proves the steps shown come from the backend's analysis.
        frontAnalysedForConfirmation(listOf("FRONT", "BACK", "FACE")) // a back side read into the passport
        val screen = flow.fragment(CONFIRMATION)!!.requireView()
        val description = screen.findViewById<TextView>(R.id.gallaza_textview_common_information_description).text.toString()
        assertTrue(description, description.contains(flow.app.getString(R.string.gallaza_confirmation_view_information_document_type_passport_description_part_2_v2)))
        val steps = screen.findViewById<RecyclerView>(R.id.gallaza_recyclerview_confirmation_view_selected_document_type_steps)
        // A 10,000 px height lays out every row, so childCount covers all steps and not only the
        // visible ones.
        steps.layout(0, 0, steps.width, 10_000) // every row, as the user scrolls through them
        assertEquals(listOf(R.string.gallaza_confirmation_view_document_steps_step_front_title_v2,
            R.string.gallaza_confirmation_view_document_steps_step_back_title_v2,
            R.string.gallaza_confirmation_view_document_steps_step_face_title_v2).map { flow.app.getString(it) },
            (0 until steps.childCount).map { steps.getChildAt(it).findViewById<TextView>(R.id.gallaza_textview_confirmation_view_item_step_title).text.toString() })

        // After confirming, the next capture is the back, so photos must hold FRONT then BACK in
        // that order.
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.idleUntil { "BACK" in flow.session.photos }
        assertEquals(listOf("FRONT", "BACK"), flow.session.photos.keys.toList())
    }

    @Test
    fun backFromTheConfirmationGoesToTheDocumentSelectionAsItsEnumSays() {
        // These steps have no back; only the back navigation is under test here.
        frontAnalysedForConfirmation(listOf("FRONT", "FACE"))
        // The session that the skipped country's step starts has reached the backend
        assertTrue(flow.session.started)
        // The partner does not skip the selection: NavigateToDocumentSelection
        flow.tap(CONFIRMATION, R.id.gallaza_imageview_common_back_button)
        flow.waitFor(DOCUMENTS)
        // Going back removes the confirmation screen rather than leaving it under the selection.
        assertNull(flow.fragment(CONFIRMATION))
    }
}
