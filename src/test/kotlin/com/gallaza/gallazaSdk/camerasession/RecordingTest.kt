/*
 * Turns on the partner's identification recording and keeps the document and face cameras open for
 * about a second each while frames arrive. It then checks that the recording stored for each step
 * on the test backend is a zip with more than one entry.
 */
package com.gallaza.gallazaSdk.camerasession

import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import flow.HostFlow.Companion.FACE_CAMERA
import flow.HostFlow.Companion.FACE_RESULT
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    /**
     * Waits until the session holds the recording for the step, then counts the zip's entries by
     * calling nextEntry until it returns null.
     */
    private fun entries(step: String): Int {
        flow.idleUntil { flow.session.files[step] != null }
        return ZipInputStream(flow.session.files[step]!!.inputStream()).use { zip -> generateSequence { zip.nextEntry }.count() }
    }

    /** The camera under [tag] stays open a while: its frames come in on the analyser's thread between the main looper's turns. */
    private fun record(tag: String) {
        flow.waitFor(tag)
        // The sleep lets the analyser thread deliver frames, and idle then runs the main looper
        // work they posted; ten rounds give about a second of frames.
        repeat(10) {
            Thread.sleep(100)
            flow.idle(250)
        }
    }

    @Test
    fun theFramesRecordedWhileEachCameraIsOpenReachThatStepsRecordingZip() {
        // Recording is switched on in the partner's settings before launch, so both camera steps
        // record.
        flow.backend.partner.recordIdentification = true
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.pickDocument("Passport")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        record(DOCUMENT_CAMERA)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        record(FACE_CAMERA)
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(FACE_RESULT, R.id.gallaza_button_photo_result_next_step)
        // More than one entry shows that several frames from the open camera reached the zip, not
        // just a single image.
        assertTrue(entries("FRONT") > 1)
        assertTrue(entries("FACE") > 1)
    }
}
