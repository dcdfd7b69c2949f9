// Stand-in for CameraX's ImageProxy and ImageInfo: a frame of the stand-in camera as an
// android.media.Image in YUV_420_888, its three planes laid over one NV21 buffer as camera HALs
// commonly lay them. The picture is upright, so the rotation is 0.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import android.os.SystemClock
import android.util.Size
import java.nio.ByteBuffer

class ImageProxy internal constructor(size: Size, nv21: ByteArray, private val onClose: () -> Unit) {
    val imageInfo = ImageInfo(0)
    /**
     * Never null here; CameraX's getImage() may give null.
     */
    val image: Image = Yuv420Image(size, nv21)
    private var open = true

    fun close() {
        if (open) {
            open = false
            image.close()
            onClose()
        }
    }
}

class ImageInfo internal constructor(val rotationDegrees: Int)

private class Yuv420Image(private val size: Size, private val nv21: ByteArray) : Image() {
    private val timestamp = SystemClock.elapsedRealtimeNanos()

    init {
        mIsImageValid = true
    }

    override fun getFormat() = ImageFormat.YUV_420_888

    override fun getWidth() = size.width

    override fun getHeight() = size.height

    override fun getTimestamp() = timestamp

    override fun getTransform() = 0

    override fun getScalingMode() = 0

    override fun getPlanes(): Array<Image.Plane> {
        val n = size.width * size.height
        return arrayOf(plane(0, n, 1), plane(n + 1, n / 2 - 1, 2), plane(n, n / 2 - 1, 2))
    }

    override fun close() {
        mIsImageValid = false
    }

    private fun plane(offset: Int, length: Int, pixelStride: Int) = object : Image.Plane() {
        override fun getRowStride() = size.width

        override fun getPixelStride() = pixelStride

        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(nv21, offset, length).slice()
    }
}
