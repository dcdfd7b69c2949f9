// Stand-in for CameraX's Preview: the device can't be had here. While its camera runs, the preview
// hands the stand-in camera's picture (standin.DeviceCamera) to its surface provider. The targets
// are hints in CameraX too; the stand-in's picture has one size and is upright.
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size
import standin.DeviceCamera

class Preview private constructor() : UseCase() {
    private var provider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        this.provider = provider
        update()
    }

    override fun update() {
        if (active) provider?.onSurfaceRequested(DeviceCamera.picture())
    }

    fun interface SurfaceProvider {
        /**
         * Takes a Bitmap here; CameraX hands a SurfaceRequest instead.
         */
        fun onSurfaceRequested(picture: Bitmap)
    }

    class Builder {
        fun setTargetAspectRatio(aspectRatio: Int) = this

        fun setTargetResolution(resolution: Size) = this

        fun setTargetRotation(rotation: Int) = this

        fun build() = Preview()
    }
}
