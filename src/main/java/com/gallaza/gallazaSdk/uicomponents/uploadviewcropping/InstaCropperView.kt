package com.gallaza.gallazaSdk.uicomponents.uploadviewcropping

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows a picture chosen from the gallery and hands it back, fitted into given size specs, for
 * upload.
 */
class InstaCropperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    fun interface BitmapCallback {
        fun onBitmapCropped(bitmap: Bitmap?)
    }

    /**
     * Stays null until setImageUri is called; crop then reports null.
     */
    private var imageUri: Uri? = null

    fun setImageUri(uri: Uri) {
        imageUri = uri
        setImageURI(uri)
    }

    /**
     * Reads the picture and scales it down, keeping its proportions, to what the measure specs
     * allow (an unspecified side is not limited); null when there is no picture to read.
     */
    fun crop(widthSpec: Int, heightSpec: Int, callback: BitmapCallback) {
        // The callback gets null when no uri is set, the stream cannot be opened, or the bytes do
        // not decode to a picture. Decoding runs on the calling thread.
        val source = imageUri?.let { uri -> context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
            ?: return callback.onBitmapCropped(null)
        // The smaller ratio keeps proportions; e.g. 4000x3000 with limits 1000x1000 gives
        // min(0.25, 0.333) = 0.25, so 1000x750.
        val scale = minOf(limit(widthSpec, source.width).toFloat() / source.width, limit(heightSpec, source.height).toFloat() / source.height)
        callback.onBitmapCropped(
            if (scale >= 1f) source
            else Bitmap.createScaledBitmap(source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true)
        )
    }

    /**
     * An UNSPECIFIED side returns the picture's own size, giving that side a ratio of 1.
     */
    private fun limit(spec: Int, size: Int) =
        if (View.MeasureSpec.getMode(spec) == View.MeasureSpec.UNSPECIFIED) size else minOf(size, View.MeasureSpec.getSize(spec))
}
