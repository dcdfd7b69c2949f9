package com.gallaza.gallazaSdk.camerasession

import android.os.Looper
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_RESULT
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_RESULT
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val flow = CaptureFlow()

    @After
    fun stop() = flow.backend.stop()

    private fun entries(step: String): Int {
        flow.idleUntil { flow.backend.session(flow.token).files[step] != null }
        return ZipInputStream(flow.backend.session(flow.token).files[step]!!.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.count()
        }
    }

    /** The camera stays open a while: its frames come in on the analyser's thread between the main looper's turns. */
    private fun record() = repeat(10) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    @Test
    fun theFramesRecordedWhileEachCameraIsOpenReachThatStepsRecordingZip() {
        flow.backend.partner.recordIdentification = true
        flow.launch()
        flow.chooseDocument(0)
        flow.waitFor(DOCUMENT_CAMERA)
        record()
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.waitFor(FACE_CAMERA)
        record()
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(FACE_RESULT, R.id.gallaza_button_photo_result_next_step)
        assertTrue(entries("FRONT") > 1)
        assertTrue(entries("FACE") > 1)
    }
}
