// Stand-in for the device's camera sensor, shared by the CameraX and Fotoapparat stand-ins: no camera
// can be had here. The picture it sees is the image file named by the system property
// gallaza.camera.picture or, without one, a picture it draws: a dark card on a light background.
package standin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Size
import android.widget.FrameLayout
import android.widget.ImageView
import java.io.ByteArrayOutputStream
import java.io.File

internal object DeviceCamera {
    /** Time between two preview frames (30 frames a second). */
    const val FRAME_MS = 33L

    private val file get() = System.getProperty("gallaza.camera.picture")?.let(::File)

    /** The picture, upright. */
    fun picture(): Bitmap = file?.let { BitmapFactory.decodeFile(it.path) ?: error("Can't read the picture $it") } ?: drawn()

    /** The picture as a JPEG file holds it: the named file as it is, or the drawn picture encoded. */
    fun jpeg(): ByteArray =
        file?.readBytes() ?: ByteArrayOutputStream().also { drawn().compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    private fun drawn() = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.LTGRAY)
        setPixels(IntArray(800 * 504) { Color.DKGRAY }, 0, 800, 80, 388, 800, 504)
    }

    /**
     * The picture as a preview frame: NV21 (the Y plane, then V and U interleaved at half size),
     * sides cut to even lengths.
     */
    fun frame(picture: Bitmap): Pair<Size, ByteArray> {
        val w = picture.width and -2
        val h = picture.height and -2
        val argb = IntArray(w * h).also { picture.getPixels(it, 0, w, 0, 0, w, h) }
        val yuv = ByteArray(w * h * 3 / 2)
        for (i in argb.indices) {
            val r = argb[i] shr 16 and 255
            val g = argb[i] shr 8 and 255
            val b = argb[i] and 255
            yuv[i] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).toByte()
            if (i / w % 2 == 0 && i % 2 == 0) {
                val c = w * h + i / w / 2 * w + i % w
                yuv[c] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).toByte()
                yuv[c + 1] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).toByte()
            }
        }
        return Size(w, h) to yuv
    }

    /** Shows the picture in a preview view, centre-cropped, as a camera's preview stream fills it. */
    fun show(view: FrameLayout, picture: Bitmap) = view.post {
        view.removeAllViews()
        view.addView(ImageView(view.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageBitmap(picture)
        })
    }
}
