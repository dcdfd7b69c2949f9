package com.gallaza.gallazaSdk.documentscamerasession.ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import app.camera.mapping.BitmapUtils

/**
 * Turns a YUV_420_888 camera image into a Bitmap, through NV21 (the Y plane, then V and U
 * interleaved at half size).
 */
class ImageBitmapConverter(context: Context) {
    fun toBitmap(image: Image): Bitmap {
        val width = image.width
        val height = image.height
        val (y, u, v) = image.planes
        // Example: 640x480 gives 307,200 Y bytes plus 153,600 interleaved V and U bytes, 460,800
        // in all.
        val nv21 = ByteArray(width * height * 3 / 2)
        for (row in 0 until height) for (col in 0 until width) {
            // Indexing by row stride and pixel stride handles padded rows. The absolute get leaves
            // the buffer's position unchanged.
            nv21[row * width + col] = y.buffer.get(row * y.rowStride + col * y.pixelStride)
        }
        var index = width * height
        // Chroma is subsampled 2x2, so the loop covers half the rows and half the columns.
        for (row in 0 until height / 2) for (col in 0 until width / 2) {
            nv21[index++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
            nv21[index++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
        }
        return BitmapUtils.yuvToJpegBitmap(nv21, width, height, 100)
    }
}
