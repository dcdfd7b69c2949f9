/*
 * Feeds upload status changes for three steps into ImageCompressor and records every state its
 * LiveData emits. The test checks the in-progress state while the last step uploads: its message
 * and its progress. It also checks that the finished state comes only after the last step
 * succeeds.
 */
package app.identification.results.callbacks

import android.os.Looper
import app.identification.results.state.IdentificationResultsUIViewModel
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState.IdentificationResultsStatus
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageCompressorTest {

    @Test
    fun uploadsFinishOnlyWhenEveryStepIsUploaded() {
        val states = mutableListOf<IdentificationResultsState<IdentificationResultsUIViewModel>>()
        val compressor = ImageCompressor()
        // observeForever needs no lifecycle owner and keeps every emitted state in order.
        compressor.getUploadedPhotos().observeForever { states += it }
        compressor.updatePhotos(listOf("FRONT", "BACK", "FACE"))

        fun update(step: String, status: IdentificationResultsStatus) {
            compressor.updateStatus(step, status)
            // Idling the main looper runs anything posted from updateStatus before the next change
            // is made.
            shadowOf(Looper.getMainLooper()).idle()
        }
        update("FRONT", IdentificationResultsStatus.LOADING)
        update("FRONT", IdentificationResultsStatus.SUCCESS)
        update("BACK", IdentificationResultsStatus.SUCCESS)
        update("FACE", IdentificationResultsStatus.LOADING)

        // Two of three steps have succeeded and FACE is loading, so the last state must still be
        // InProgress.
        val uploadingFace = states.last() as IdentificationResultsState.InProgress
        assertEquals(
            R.string.gallaza_identification_results_title_additional_info_uploading_face_document_photo,
            (uploadingFace.payload.uploadedPhotosStatesDictionary["FACE"] as IdentificationResultsUploadedPhotosState.Uploading).resourceId
        )
        // Progress is 66: two of three steps done gives 2 × 100 / 3 = 66.67, which the assert
        // expects cut to 66.
        assertEquals(66, uploadingFace.payload.progressOfSuccess)

        update("FACE", IdentificationResultsStatus.SUCCESS)

        // Only once FACE succeeds are all three steps uploaded, and the state becomes
        // UploadsFinished.
        assertTrue(states.last() is IdentificationResultsState.UploadsFinished)
    }
}
