package com.gallaza.gallazaSdk.documentscamerasession.ui.utils

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType

typealias CameraLibraryEnum = CaptureState

/**
 * How a photo was taken, which decides how BitmapUtils turns it upright: by CameraX
 * (ActiveCapture, with its taking type: the photo's rotation applied) or not (NoCapture:
 * Fotoapparat or the gallery, the inverse rotation).
 */
abstract class CaptureState(val photoTakingType: CameraXPhotoTakingType?) {
    companion object {
        /**
         * This is a getter, so each read builds a new state. Compare states by type, not by
         * identity.
         */
        val CAMERAX: CaptureState get() = PhotoTakingCaptureState(CameraXPhotoTakingType.WITH_FRAMES)
        /**
         * This always returns the single NoCapture object.
         */
        val FOTOAPPARAT: CaptureState get() = NoCapture
    }
}

abstract class ActiveCapture(photoTakingType: CameraXPhotoTakingType) : CaptureState(photoTakingType)

class PhotoTakingCaptureState(photoTakingType: CameraXPhotoTakingType) : ActiveCapture(photoTakingType)

enum class BackgroundCameraLibraryEnum {
    CAMERAX, FOTOAPPARAT
}
