// Stand-in for CameraX's ImageAnalysis: the device can't be had here. While its camera runs, it
// hands the analyzer the stand-in camera's picture (standin.DeviceCamera) as frames, on the
// executor given, 30 a second; as with CameraX's keep-only-latest strategy, the next frame comes
// only once the last one is closed. The targets are hints in CameraX too; the stand-in's picture
// has one size and is upright.
package androidx.camera.core

import android.os.Handler
import android.os.Looper
import android.util.Size
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import standin.DeviceCamera

class ImageAnalysis private constructor() : UseCase() {
    private val handler = Handler(Looper.getMainLooper())
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var frame: Pair<Size, ByteArray>? = null
    private var waiting = false

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        update()
    }

    override fun update() {
        val executor = executor ?: return
        val analyzer = analyzer ?: return
        if (!active || waiting) return
        val (size, nv21) = frame ?: DeviceCamera.frame(DeviceCamera.picture()).also { frame = it }
        val image = ImageProxy(size, nv21) {
            waiting = false
            handler.postDelayed(::update, DeviceCamera.FRAME_MS)
        }
        waiting = true
        try {
            executor.execute { analyzer.analyze(image) }
        } catch (e: RejectedExecutionException) {
            waiting = false
        }
    }

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        fun setTargetResolution(resolution: Size) = this

        /**
         * Ignored: frames always wait for the last close, unlike CameraX's block-producer
         * strategy, which queues several.
         */
        fun setBackpressureStrategy(strategy: Int) = this

        fun setTargetRotation(rotation: Int) = this

        fun build() = ImageAnalysis()
    }
}
