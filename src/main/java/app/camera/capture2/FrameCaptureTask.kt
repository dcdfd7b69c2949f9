/*
 * A repeating task that installs a listener storing each delivered frame's bytes in the view
 * model. In frame mode the listener goes on the live analyser, otherwise on the frame processor.
 * The task then reposts itself on the fragment's main handler.
 */
package app.camera.capture2

import app.camera.config.BitmapScaler
import app.camera.config.FaceImageAnalyser

class FrameCaptureTask internal constructor(private val fragment: FaceCameraFragment) : Runnable {

    internal inner class PreviewFrameCallback: FaceImageAnalyser.FrameListener {
        override fun onFrame(bitmap: ByteArray, width: Int) {
            fragment.mainViewModel.storeRecordedIdentification(bitmap)
        }
    }

    internal inner class ProcessedFrameCallback: BitmapScaler.ProcessedFrameListener {
        override fun onProcessedFrame(bitmap: ByteArray, rotation: Int, cameraPreviewSize: String) {
            fragment.mainViewModel.storeRecordedIdentification(bitmap)
        }
    }

    /**
     * Each run installs a new listener object. The loop keeps going until this task's callbacks
     * are removed from that handler.
     */
    override fun run() {
        if (fragment.cameraController.isFrameMode()) {
            fragment.customFaceImageAnalyser.setByteListener(PreviewFrameCallback())
        } else {
            fragment.frameProcessor.setByteListener(ProcessedFrameCallback())
        }
        // Set the next capture to happen in 250ms
        // 1s = 1000ms total / 250 ms = 4fps
        fragment.mainHandler.postDelayed(this, 250)
    }
}
