/*
 * Prepares bitmaps for upload and storage. One method compresses to JPEG and returns Base64 text,
 * another writes a PNG into the app-private gallaza directory, and a third limits the longer side.
 * They share nothing except the Context used to find that directory.
 */
package app.data.onboarding

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import androidx.annotation.WorkerThread
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * [BitmapProcessor] implementation that encodes bitmaps into base64 strings, saves them to files
 * and scales them down to a maximum size.
 */
class FileBitmapProcessor(
    private val applicationContext: Context,
) : BitmapProcessor {

    /**
     * A recycled bitmap cannot be compressed, so it gives an empty string. Otherwise the bitmap is
     * compressed as JPEG at quality 90, and Base64.DEFAULT wraps the output with line breaks.
     */
    override suspend fun encodeBitmapToString(docImage: Bitmap): String =
        if (docImage.isRecycled) {
            ""
        } else {
            val byteArrayOutputStream = ByteArrayOutputStream()
            docImage.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        }

    fun getGallazaDir(): File = applicationContext.getDir("gallaza", Context.MODE_PRIVATE)

    override fun saveBitmapToFile(bitmap: Bitmap): File? {
        // The file is named after the bitmap's hashCode, so saving the same Bitmap object again
        // replaces the earlier file. Any exception is printed and returned as null.
        val image = File(getGallazaDir(), bitmap.hashCode().toString())
        return try {
            if (image.exists()) {
                image.delete()
            }
            image.createNewFile()
            //write the bytes in file
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument of 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)
            val bytes: ByteArray = byteArrayOutputStream.toByteArray()
            FileOutputStream(image).apply {
                write(bytes)
                flush()
                close()
            }
            image
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @WorkerThread
    override suspend fun scaleBitmap(bitmap: Bitmap, maxWidth: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val ratio = width.toFloat() / height

        val newWidth: Int
        val newHeight: Int

        // Landscape images are limited by width, and all others, squares included, by height. For
        // example, 4000x2000 with maxWidth 1000 has ratio 2 and becomes 1000x500. A portrait
        // 1000x2000 with maxWidth 800 becomes 400x800.
        if (ratio > 1) {
            if (width < maxWidth) {
                return bitmap
            }

            newWidth = maxWidth
            newHeight = (newWidth / ratio).toInt()
        } else {
            if (height < maxWidth) {
                return bitmap
            }

            newHeight = maxWidth
            newWidth = (newHeight * ratio).toInt()
        }

        // Extreme ratios can round a side down to zero, which createScaledBitmap would reject. For
        // example, 3000x1 with maxWidth 100 gives a height of 0, so the original is returned.
        if (newWidth <= 0 || newHeight <= 0) {
            return bitmap
        }

        if (bitmap.isRecycled) {
            return bitmap
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }
}
