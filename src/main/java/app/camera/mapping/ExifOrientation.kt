package app.camera.mapping

import androidx.exifinterface.media.ExifInterface

object ExifOrientation {
    // An EXIF orientation as the degrees the picture must turn to stand upright
    fun toRotationDegrees(orientation: Int) = when (orientation) {
        // Mirrored and undefined orientations fall to the else branch and give 0, so flips are
        // ignored.
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }

    fun toRotation(orientation: Int) = toRotationDegrees(orientation)
}
