// Stand-in for Fotoapparat's results: BitmapPhoto (a picture and its rotation), and PendingResult,
// which hands a camera result to callbacks on the main thread.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

class PendingResult<T> internal constructor(private val result: T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    fun whenDone(listener: WhenDoneListener<T>) = whenAvailable(listener::whenDone)
}

interface WhenDoneListener<T> {
    fun whenDone(it: T?)
}
