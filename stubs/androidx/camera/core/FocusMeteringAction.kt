// Stand-ins for CameraX's FocusMeteringAction and SurfaceOrientedMeteringPointFactory: a focus
// request on a point of the preview, the point given as fractions of the preview's width and height.
// The stand-in camera has no lens to focus (see CameraControl), so the request carries nothing on.
package androidx.camera.core

import android.graphics.PointF

class FocusMeteringAction private constructor() {
    class Builder(point: PointF, flags: Int) {
        fun disableAutoCancel() = this

        fun build() = FocusMeteringAction()
    }

    companion object {
        const val FLAG_AF = 1
    }
}

class SurfaceOrientedMeteringPointFactory(private val width: Float, private val height: Float) {
    /**
     * Gives a PointF, not CameraX's MeteringPoint.
     */
    fun createPoint(x: Float, y: Float) = PointF(x / width, y / height)
}
