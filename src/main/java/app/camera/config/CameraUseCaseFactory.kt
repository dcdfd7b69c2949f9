/*
 * Builds CameraX use cases for a front-facing camera: a lens selector plus preview, still-capture
 * and frame-analysis use cases, each set to the caller's target rotation. Preview and analysis ask
 * for an explicit target resolution, while capture is sized by target aspect ratio instead.
 */
package app.camera.config

import android.util.Size
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.impl.ImageOutputConfig

object CameraUseCaseFactory {

    /**
     * Only front-facing lenses match this selector.
     */
    fun createFrontSelector(): CameraSelector =
            CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                    .build()

    fun createPreview(
            resolution: Size,
            @AspectRatio targetAspectRatio: Int,
            @ImageOutputConfig.RotationValue rotation: Int
    ): Preview =
            Preview.Builder()
                    .setTargetResolution(resolution)
                    .setTargetRotation(rotation)
                    .build()

    /**
     * Capture gets no fixed resolution; CameraX picks an output size that matches the requested
     * aspect ratio.
     */
    fun createImageCapture(
            @AspectRatio targetAspectRatio: Int,
            @ImageOutputConfig.RotationValue rotation: Int
    ): ImageCapture =
            ImageCapture.Builder()
                    .setTargetAspectRatio(targetAspectRatio)
                    .setTargetRotation(rotation)
                    .setCaptureMode(0)
                    .build()

    fun createImageAnalysis(
            resolution: Size,
            @AspectRatio targetAspectRatio: Int,
            @ImageOutputConfig.RotationValue rotation: Int
    ): ImageAnalysis =
            ImageAnalysis.Builder()
                    .setTargetResolution(resolution)
                    .setBackpressureStrategy(0)
                    .setTargetRotation(rotation)
                    .build()
}
