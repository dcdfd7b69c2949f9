/*
 * Tests document capture under Robolectric in four cases. The first is a full front and back
 * capture with one retake. The second is the fallback from CameraX to Fotoapparat when the camera
 * provider future fails, and the third is focus taps on the Fotoapparat preview. The last is
 * CameraImageAnalyzer serving a bitmap that is asked for again from inside its own listener. The
 * flow tests go through HostFlow and check the photos the backend session received, while the
 * analyzer test binds an ImageAnalysis use case straight to a hand-made lifecycle owner.
 */
package com.gallaza.gallazaSdk.camerasession

import android.graphics.Bitmap
import android.util.Size
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.document.camera.CameraProviderListener
import app.document.camera.DocumentCameraFragment
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraImageAnalyzer
import com.gallazaSdk.R
import com.google.common.util.concurrent.ListenableFuture
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import io.fotoapparat.parameter.FocusMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DocumentCaptureTest {
    private val flow = HostFlow()

    @After
    fun stop() = flow.stop()

    @Test
    fun frontAndBackAreCapturedReviewedAndUploaded() {
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.pickDocument("ID card")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        // A retake returns to the camera, and the later assertion checks that the session still
        // ends with exactly FRONT then BACK.
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_imageview_photo_result_retake_photo)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        // The front's upload is awaited before the next tap, so the camera that tap reaches is the
        // one for the back side.
        flow.idleUntil { "FRONT" in flow.session.photos }
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.idleUntil { "BACK" in flow.session.photos }
        assertEquals(listOf("FRONT", "BACK"), flow.session.photos.keys.toList())
    }

    /**
     * Reaches the document camera for a passport, with Lithuania picked on screen, and runs the
     * looper until the fragment is set up. It returns the fragment so a test can call into it
     * directly.
     */
    private fun documentCamera(): DocumentCameraFragment {
        flow.launchV2()
        flow.pickCountryV2("Lithuania")
        flow.pickDocument("Passport")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.waitFor(DOCUMENT_CAMERA)
        flow.idle()
        return flow.fragment(DOCUMENT_CAMERA) as DocumentCameraFragment
    }

    @Test
    fun aCameraProviderThatFailsFallsBackToFotoapparatAndThePhotoIsStillTaken() {
        val camera = documentCamera()
        // This future is already done and its get throws, as a CameraX provider does when it fails
        // to start; addListener runs the listener at once, so the failure is seen synchronously.
        val failed = object : ListenableFuture<ProcessCameraProvider> {
            override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
            override fun cancel(mayInterruptIfRunning: Boolean) = false
            override fun isCancelled() = false
            override fun isDone() = true
            override fun get(): ProcessCameraProvider = throw ExecutionException(IllegalStateException("no camera"))
            override fun get(timeout: Long, unit: TimeUnit) = get()
        }
        // Running the listener by hand makes it read the failed future; the photo tap that follows
        // proves a working camera is still behind the button.
        CameraProviderListener(camera, failed, Size(640, 480), 0, 0, CameraSelector.Builder().build()).run()
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.waitFor(DOCUMENT_RESULT)
    }

    @Test
    fun aTapOnTheFocusViewBeforeFotoapparatRunsLeavesLaterTapsFocusing() {
        val camera = documentCamera()
        // The display-less fallback; Fotoapparat starts 100 ms later, and the tap comes before that
        camera.onCameraProviderReady(null)
        val focusView = camera.requireView().findViewById<View>(R.id.gallaza_focusview_document_camera_preview_session)
        focusView.performClick()
        // Advancing the looper by 1000 ms lets the delayed Fotoapparat start run before the second
        // tap.
        flow.idle(1000)
        focusView.performClick()
        flow.idle()
        var mode: FocusMode? = null
        // whenAvailable hands the parameters to a callback, so the mode is stored in a local and
        // read only after the looper has run again.
        camera.fotoapparat!!.currentParameters.whenAvailable { mode = it?.focusMode }
        flow.idle()
        // Auto focus after the second tap shows that the early tap did not leave focusing broken.
        assertEquals(FocusMode.Auto, mode)
    }

    @Test
    fun aBitmapAskedForAgainFromTheListenerIsServedByALaterFrame() {
        val analyzer = CameraImageAnalyzer(flow.app)
        val bitmaps = mutableListOf<Bitmap>()
        // The listener makes a new request while it is itself being called, and the analyzer has
        // to keep that request instead of clearing it when the first one is done.
        analyzer.requestBitmap { first, _ ->
            bitmaps += first
            analyzer.requestBitmap { second, _ -> bitmaps += second }
        }
        val analysis = ImageAnalysis.Builder().build()
        // A direct executor runs analyze on the camera's frame thread with no hand-off.
        analysis.setAnalyzer(Executor(Runnable::run), analyzer)
        // A bare lifecycle owner lets the use case be bound without an activity or fragment.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        ProcessCameraProvider.getInstance(flow.app).get().bindToLifecycle(owner, CameraSelector.Builder().build(), analysis)
        // Binding alone does not start the camera; moving the owner to STARTED does, and frames
        // flow from then on.
        owner.registry.currentState = Lifecycle.State.STARTED
        flow.idle(1000)
        // Exactly two bitmaps are expected: one for each request, each from a later frame, and no
        // third because nothing asked again.
        assertEquals(2, bitmaps.size)
    }
}
