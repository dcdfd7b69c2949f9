/*
 * Scales a captured bitmap for upload on the IO dispatcher with scaleBitmap and 720, throwing if
 * that returns null.
 */
package app.camera.capture

import android.graphics.Bitmap
import app.data.onboarding.BitmapProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotoPreparer(private val imagesPreparingForUploadUseCase: BitmapProcessor) {

    suspend fun prepareBitmap(bitmap: Bitmap): Bitmap {
        return withContext(Dispatchers.IO) {
            imagesPreparingForUploadUseCase.scaleBitmap(bitmap, 720)!!
        }
    }
}
