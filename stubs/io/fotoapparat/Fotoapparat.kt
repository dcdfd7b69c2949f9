// Stand-in for Fotoapparat and its builder: the device can't be had here. Once started, the camera
// shows the stand-in camera's picture (standin.DeviceCamera) in its CameraView and hands it to the
// frame processor as NV21 preview frames, 30 a second, on the main thread, until stopped. Its
// settings are chosen by the selectors from those the stand-in device offers: both lenses and every
// focus mode. It has one size, its picture's, so resolution selectors have nothing to choose, and
// CameraView always centre-crops.
package io.fotoapparat

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.parameter.camera.CameraParameters
import io.fotoapparat.preview.Frame
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.result.PendingResult
import io.fotoapparat.selector.FocusModeSelector
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import standin.DeviceCamera

class Fotoapparat internal constructor(private val setup: FotoapparatBuilder) {
    private val handler = Handler(Looper.getMainLooper())
    private var frame: Frame? = null
    private var focusMode: FocusMode? = null

    /** The settings of the running camera; null while it is stopped. */
    val currentParameters get() = PendingResult(focusMode?.let(::CameraParameters))

    fun start() {
        if (frame != null) return
        try {
            setup.lensPosition(LensPosition.entries) ?: throw CameraException("No camera at the lens asked for")
            val mode = setup.focusMode(FocusMode.entries) ?: throw CameraException("None of the focus modes asked for")
            val picture = DeviceCamera.picture()
            val (size, nv21) = DeviceCamera.frame(picture)
            frame = Frame(Resolution(size.width, size.height), nv21, 0)
            focusMode = mode
            DeviceCamera.show(setup.view, picture)
            handler.post(::nextFrame)
        } catch (e: Exception) {
            setup.cameraErrorCallback(e as? CameraException ?: CameraException(e.toString(), e))
        }
    }

    private fun nextFrame() {
        setup.frameProcessor.process(frame ?: return)
        handler.postDelayed(::nextFrame, DeviceCamera.FRAME_MS)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
        frame = null
        focusMode = null
    }

    /** The stand-in camera has no torch to drive, so only the focus mode is updated. */
    fun updateConfiguration(update: UpdateConfiguration) {
        update.focusMode?.let {
            setup.focusMode = it
            if (focusMode != null) focusMode = it(FocusMode.entries) ?: focusMode
        }
    }

    companion object {
        fun with(context: Context) = FotoapparatBuilder()
    }
}

class FotoapparatBuilder internal constructor() {
    internal lateinit var view: CameraView
    internal lateinit var lensPosition: LensPositionSelector
    internal lateinit var focusMode: FocusModeSelector
    internal lateinit var frameProcessor: FrameProcessor
    internal var cameraErrorCallback: (CameraException) -> Unit = {}

    fun into(view: CameraView) = apply { this.view = view }

    /**
     * The scale type is ignored here, unlike Fotoapparat, which applies it to the preview.
     */
    fun previewScaleType(scaleType: ScaleType) = this

    /**
     * The focus view is ignored here, unlike Fotoapparat, which shows focus feedback in it.
     */
    fun focusView(focusView: FocusView) = this

    fun previewResolution(selector: ResolutionSelector) = this

    fun photoResolution(selector: ResolutionSelector) = this

    fun lensPosition(selector: LensPositionSelector) = apply { lensPosition = selector }

    fun focusMode(selector: FocusModeSelector) = apply { focusMode = selector }

    fun frameProcessor(processor: FrameProcessor) = apply { frameProcessor = processor }

    fun cameraErrorCallback(callback: (CameraException) -> Unit) = apply { cameraErrorCallback = callback }

    fun build() = Fotoapparat(this)
}
