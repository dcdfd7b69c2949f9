/*
 * Runs once the camera provider future has completed. It builds the preview, image analysis and
 * image capture use cases and binds them to the fragment's lifecycle with the given selector. The
 * fragment is the shared state: this task writes its preview, imageAnalysis, imageCapture and
 * camera fields. If the fragment's controller has no executor, or if any step throws, the provider
 * is handed to the fragment's failure handler instead.
 */
package app.camera.capture2

import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import app.camera.config.CameraUseCaseFactory
import com.google.common.util.concurrent.ListenableFuture

/**
 * CameraBindTask: binds the camera to the UI using the available camera use cases
 */
internal class CameraBindTask constructor(
    private val fragment: FaceCameraFragment,
    private val cameraProviderFuture: ListenableFuture<*>,
    private val size: Size,
    private val width: Int,
    private val height: Int,
    private val selector: CameraSelector
) : Runnable {

    override fun run() {
        // get() blocks until the provider is ready. It sits outside the try, so an exception from
        // the future goes to the caller and not to handleCameraXFailure.
        val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
        try {
            fragment.preview = CameraUseCaseFactory.createPreview(size, width, height)
            fragment.preview!!.setSurfaceProvider(fragment.viewFinder?.surfaceProvider)
            // The analyser has to run on this executor; when there is none, nothing is bound.
            if (fragment.cameraController.executor != null) {
                val imageAnalysis = CameraUseCaseFactory.createImageAnalysis(size, width, height)
                imageAnalysis.setAnalyzer(
                    fragment.cameraController.executor!!,
                    fragment.customFaceImageAnalyser
                )
                fragment.imageAnalysis = imageAnalysis
                fragment.imageCapture =
                    CameraUseCaseFactory.createImageCapture(width, height)

                // Must unbind the use-cases before re-binding them
                cameraProvider.unbindAll()
                fragment.camera =
                    cameraProvider.bindToLifecycle(
                        fragment,
                        selector,
                        fragment.preview,
                        fragment.imageAnalysis,
                        fragment.imageCapture
                    )
            } else {
                fragment.handleCameraXFailure(cameraProvider)
            }
        } catch (e: Exception) {
            fragment.handleCameraXFailure(cameraProvider)
        } catch (e: Throwable) {
            fragment.handleCameraXFailure(cameraProvider)
        }
    }
}
