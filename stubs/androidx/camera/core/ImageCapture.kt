// Stand-in for CameraX's ImageCapture: the device can't be had here. Taking a picture writes the
// stand-in camera's picture (standin.DeviceCamera) to the file asked for and tells the callback, on
// the executor given; a use case whose camera isn't running gets onError, as with CameraX. The
// targets are hints in CameraX too; the stand-in's picture has one size and is upright.
package androidx.camera.core

import android.net.Uri
import android.util.Size
import java.io.File
import java.util.concurrent.Executor
import standin.DeviceCamera

class ImageCapture private constructor() : UseCase() {
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val running = active
        executor.execute {
            val error = runCatching {
                check(running) { "Not bound to a running camera" }
                options.file.writeBytes(DeviceCamera.jpeg())
            }.exceptionOrNull()
            if (error == null) callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
            else callback.onError(ImageCaptureException(error.toString(), error))
        }
    }

    class OutputFileOptions internal constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    class Builder {
        fun setTargetResolution(resolution: Size) = this

        fun setTargetAspectRatio(aspectRatio: Int) = this

        fun setTargetRotation(rotation: Int) = this

        fun setCaptureMode(captureMode: Int) = this

        fun build() = ImageCapture()
    }
}

/**
 * Has no error code, unlike CameraX's, whose getImageCaptureError tells the kind of failure.
 */
class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
