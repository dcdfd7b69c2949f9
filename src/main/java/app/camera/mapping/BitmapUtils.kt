/*
 * Turns camera output into oriented, cropped or size-bounded images: NV21 preview frames become
 * decoded bitmaps, and captured photos are rotated, optionally mirrored and cropped to the
 * on-screen visible area. The crop path maps a rectangle given in preview-view coordinates onto
 * image pixels by dividing by the view-to-image ratio in computeCropRect, and cropBitmap applies
 * it. The JPEG helpers scale a bitmap to fit a maximum box, rotate or mirror it, and return
 * compressed bytes. Some paths recycle the input bitmap, so callers must treat the bitmap they
 * pass in as consumed there.
 */
package app.camera.mapping

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.ActiveCapture
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.BackgroundCameraLibraryEnum
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CaptureState
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.NoCapture
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import io.fotoapparat.result.BitmapPhoto
import java.io.ByteArrayOutputStream

object BitmapUtils {

    /**
     * Holds the crop origin in x and y plus the two values passed as the last two arguments of
     * Bitmap.createBitmap, all in image pixels.
     */
    data class RequiredBitmapConfig(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int
    )

    /**
     * Falls back to the uncropped bitmap when the crop rectangle cannot be applied.
     */
    private fun cropBitmap(
        bitmap: Bitmap,
        widthFrom: Int,
        heightFrom: Int,
        visibleArea: RectF,
        actualPreviewViewSize: CameraViewSize
    ): Bitmap {
        /**
         * The crop is computed from the rotated bitmap's own size, so the mapping follows the
         * orientation the caller already applied.
         */
        val requiredBitmapConfig =
            computeCropRect(widthFrom, heightFrom, visibleArea, actualPreviewViewSize)
        /**
         * Any failure of createBitmap, such as a rectangle that reaches past the bitmap edge, is
         * caught here instead of reaching the caller.
         */
        return try {
            Bitmap.createBitmap(
                bitmap, requiredBitmapConfig.x, requiredBitmapConfig.y,
                requiredBitmapConfig.width, requiredBitmapConfig.height
            )
        } catch (e: Exception) {
            bitmap
        } catch (e: Throwable) {
            bitmap
        }
    }

    private fun computeCropRect(
        imageWidth: Int,
        imageHeight: Int,
        visibleArea: RectF,
        actualPreviewViewSize: CameraViewSize
    ): RequiredBitmapConfig {
        // Each edge is divided by the view-to-image ratio of its axis, for example view width 1080
        // and image width 2160 give a ratio of 0.5, so a left edge of 100 maps to pixel 200; top
        // and bottom use the height ratio in the same way.
        return RequiredBitmapConfig(
            (visibleArea.left / (actualPreviewViewSize.width.toDouble() / imageWidth)).toInt(),
            (visibleArea.top / (actualPreviewViewSize.height.toDouble() / imageHeight)).toInt(),
            (visibleArea.right / (actualPreviewViewSize.width.toDouble() / imageWidth)).toInt(),
            (visibleArea.bottom / (actualPreviewViewSize.height.toDouble() / imageHeight)).toInt()
        )
    }

    /**
     * Takes NV21 bytes, encodes the full frame as JPEG, then decodes that JPEG back to a Bitmap.
     */
    @JvmStatic
    fun yuvToJpegBitmap(data: ByteArray?, width: Int, height: Int, quality: Int): Bitmap {
        val out = ByteArrayOutputStream()
        // Passing null strides makes YuvImage derive the row strides from the width.
        val yuv = YuvImage(data, ImageFormat.NV21, width, height, null)
        yuv.compressToJpeg(Rect(0, 0, width, height), quality, out)
        val imageBytes = out.toByteArray()
        val options: BitmapFactory.Options = BitmapFactory.Options()
        // The first decode only reads the JPEG's dimensions into options, without allocating
        // pixels, so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
        // The requested size equals the encoded frame size, so the sample size here works out to 1
        // and the frame decodes at full resolution.
        options.inSampleSize = calculateInSampleSize(options, width, height)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
    }

    /**
     * Both max bounds must be non-null, or the !! below throws NullPointerException. jpegKind is
     * used as the JPEG quality, from 0 to 100.
     */
    @JvmStatic
    fun compressRotatedBitmap(
        resultBitmap: Bitmap,
        jpegKind: Int,
        maxHeight: Float?,
        maxWidth: Float?,
        rotateToDegrees: Float,
        cameraLibraryEnum: BackgroundCameraLibraryEnum
    ): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val matrix = Matrix()
        val src = RectF(0f, 0f, resultBitmap.width.toFloat(), resultBitmap.height.toFloat())
        val dst = RectF(0f, 0f, maxWidth!!, maxHeight!!)
        // CENTER scaling keeps the aspect ratio and fits the whole bitmap inside maxWidth by
        // maxHeight, for example 4000x3000 into 1000x1000 gives a scale of 0.25, which makes it
        // 1000x750.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        // The rotation is applied after the scale, and createBitmap places the result using the
        // bounds of the transformed rectangle, so the rotation about the origin needs no extra
        // translation.
        matrix.postRotate(rotateToDegrees)
        val rotatedBitmap =
            Bitmap.createBitmap(
                resultBitmap,
                0,
                0,
                resultBitmap.width,
                resultBitmap.height,
                matrix,
                true
            )

        // Only the FOTOAPPARAT path frees the source here; for other libraries the caller keeps
        // ownership of resultBitmap.
        when (cameraLibraryEnum) {
            BackgroundCameraLibraryEnum.FOTOAPPARAT -> resultBitmap.recycle()
            else -> {
            }
        }

        // The scaled and rotated bitmap must still be valid at this point, because it is freed
        // only after compression for the same library.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, jpegKind, outputStream)
        when (cameraLibraryEnum) {
            BackgroundCameraLibraryEnum.FOTOAPPARAT -> rotatedBitmap.recycle()
            else -> {
            }
        }
        return outputStream.toByteArray()
    }

    /**
     * Same scale-to-fit and rotation as compressRotatedBitmap, followed by a horizontal mirror;
     * neither bitmap is recycled here.
     */
    @JvmStatic
    fun rotateMirrorToJpeg(
        rotateFromDegrees: Int,
        resultBitmap: Bitmap,
        jpegKind: Int,
        maxHeight: Float?,
        maxWidth: Float?
    ): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val matrix = Matrix()
        val src = RectF(0f, 0f, resultBitmap.width.toFloat(), resultBitmap.height.toFloat())
        val dst = RectF(0f, 0f, maxWidth!!, maxHeight!!)
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        matrix.postRotate(rotateFromDegrees.toFloat())
        // The mirror is applied last, so it flips the already rotated image about the vertical
        // axis.
        matrix.postScale(-1f, 1f)

        val rotatedBitmap =
            Bitmap.createBitmap(
                resultBitmap,
                0,
                0,
                resultBitmap.width,
                resultBitmap.height,
                matrix,
                true
            )
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, jpegKind, outputStream)

        return outputStream.toByteArray()
    }

    /**
     * Rotates by the complement of rotateFromDegrees, for example 90 becomes 270, then mirrors;
     * both the input and the intermediate bitmap are recycled, so the caller must not use
     * resultBitmap afterwards.
     */
    @JvmStatic
    fun rotateInverseMirrorToJpeg(
        rotateFromDegrees: Int,
        resultBitmap: Bitmap,
        jpegKind: Int,
        maxHeight: Float?,
        maxWidth: Float?
    ): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val matrix = Matrix()
        val src = RectF(0f, 0f, resultBitmap.width.toFloat(), resultBitmap.height.toFloat())
        val dst = RectF(0f, 0f, maxWidth!!, maxHeight!!)
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        matrix.postRotate((360 - rotateFromDegrees).toFloat())
        matrix.postScale(-1f, 1f)
        val rotatedBitmap = Bitmap.createBitmap(
            resultBitmap,
            0,
            0,
            resultBitmap.width,
            resultBitmap.height,
            matrix,
            true
        )
        // The source is freed as soon as the transformed copy exists, which limits peak memory to
        // two bitmaps.
        resultBitmap.recycle()

        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, jpegKind, outputStream)
        rotatedBitmap.recycle()
        return outputStream.toByteArray()
    }

    /**
     * Calculates a power-of-two options.inSampleSize value for decoding the image
     * down towards the requested width and height.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // These values come from the bounds-only decode, so they are the full-resolution
        // dimensions.
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // When the image already fits within the requested size on both axes, the sample size
        // stays at 1.
        if (height > reqHeight || width > reqWidth) {

            // Double the sample size while the halved dimensions still reach the requested size
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Example: 4000x3000 requested at 1000x750 gives halves of 2000x1500; the size goes 1
            // to 2 to 4 and stops when 2000/4 falls below 1000, so the result is 4.
            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Chooses the transform by capture state; any CaptureState other than ActiveCapture or
     * NoCapture throws.
     */
    fun cropPhoto(
        photo: BitmapPhoto,
        actualPreviewViewSize: CameraViewSize,
        visibleArea: RectF,
        scaleX: Double,
        cameraLibraryEnum: CaptureState
    ): Bitmap {
        // Active capture rotates by the photo's reported rotationDegrees in the forward direction.
        return if (cameraLibraryEnum is ActiveCapture) {
            val matrix = Matrix()
            val rotation = photo.rotationDegrees
            if (rotation != 0) {
                matrix.postRotate(rotation.toFloat())
            }
            // A scaleX of exactly -1.0 means mirror; mirrored results below skip cropping.
            if (scaleX == -1.0) {
                matrix.postScale(-1f, 1f)
            }
            val rotatedBitmap: Bitmap =
                Bitmap.createBitmap(
                    photo.bitmap,
                    0,
                    0,
                    photo.bitmap.width,
                    photo.bitmap.height,
                    matrix,
                    true
                )

            return if (scaleX == -1.0) {
                rotatedBitmap
            } else {
                cropBitmap(
                    rotatedBitmap,
                    rotatedBitmap.width,
                    rotatedBitmap.height,
                    visibleArea,
                    actualPreviewViewSize
                )
            }
        } else if (cameraLibraryEnum == NoCapture) {
            // With no active capture, the rotation is applied in the opposite direction, 360 minus
            // rotationDegrees.
            val originalBitmap = photo.bitmap
            val rotation = photo.rotationDegrees
            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate((360 - rotation).toFloat())
                if (scaleX == -1.0) {
                    matrix.postScale(-1f, 1f)
                }
                val rotatedBitmap: Bitmap =
                    Bitmap.createBitmap(
                        originalBitmap,
                        0,
                        0,
                        originalBitmap.width,
                        originalBitmap.height,
                        matrix,
                        true
                    )

                return if (scaleX == -1.0) {
                    rotatedBitmap
                } else {
                    cropBitmap(
                        rotatedBitmap,
                        rotatedBitmap.width,
                        rotatedBitmap.height,
                        visibleArea,
                        actualPreviewViewSize
                    )
                }
            } else {
                // With zero rotation the original bitmap is returned unmirrored and uncropped,
                // even when scaleX is -1.0.
                originalBitmap
            }
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Like cropPhoto, but the active-capture path always mirrors and always crops, whatever the
     * flipped value.
     */
    fun cropPhotoFlipped(
        photo: BitmapPhoto,
        actualPreviewViewSize: CameraViewSize,
        visibleArea: RectF,
        flipped: Boolean,
        cameraLibraryEnum: CaptureState
    ): Bitmap {
        return if (cameraLibraryEnum is ActiveCapture) {
            val matrix = Matrix()
            val rotation = photo.rotationDegrees
            if (rotation != 0) {
                matrix.postRotate(rotation.toFloat())
            }
            matrix.postScale(-1f, 1f)
            val rotatedBitmap: Bitmap =
                Bitmap.createBitmap(
                    photo.bitmap,
                    0,
                    0,
                    photo.bitmap.width,
                    photo.bitmap.height,
                    matrix,
                    true
                )

            cropBitmap(
                rotatedBitmap,
                rotatedBitmap.width,
                rotatedBitmap.height,
                visibleArea,
                actualPreviewViewSize
            )
        } else if (cameraLibraryEnum == NoCapture) {
            // Here flipped alone decides mirroring, and the crop is done inline instead of through
            // cropBitmap.
            val originalBitmap = photo.bitmap
            val rotation = photo.rotationDegrees
            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate((360 - rotation).toFloat())
                if (flipped) {
                    matrix.postScale(-1f, 1f)
                }
                val rotatedBitmap: Bitmap =
                    Bitmap.createBitmap(
                        originalBitmap,
                        0,
                        0,
                        originalBitmap.width,
                        originalBitmap.height,
                        matrix,
                        true
                    )

                val imageWidth = rotatedBitmap.width
                val imageHeight = rotatedBitmap.height

                val scaleWidth =
                    actualPreviewViewSize.width.toDouble() / imageWidth.toDouble()
                val scaleHeight =
                    actualPreviewViewSize.height.toDouble() / imageHeight.toDouble()

                // Only IllegalArgumentException falls back to the uncropped rotated bitmap; other
                // errors propagate, unlike cropBitmap.
                return try {
                    Bitmap.createBitmap(
                        rotatedBitmap,
                        (visibleArea.left / scaleWidth).toInt(),
                        (visibleArea.top / scaleHeight).toInt(),
                        (visibleArea.right / scaleWidth).toInt(),
                        (visibleArea.bottom / scaleHeight).toInt()
                    )
                } catch (e: IllegalArgumentException) {
                    rotatedBitmap
                }
            } else {
                // Zero rotation returns the original bitmap as is, ignoring flipped and the
                // visible area.
                originalBitmap
            }
        } else {
            throw NoWhenBranchMatchedException()
        }
    }
}
