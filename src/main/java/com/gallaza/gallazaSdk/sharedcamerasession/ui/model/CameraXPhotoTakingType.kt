/*
 * Names two photo-capture modes: with frames or with a picture.
 */
package com.gallaza.gallazaSdk.sharedcamerasession.ui.model

enum class CameraXPhotoTakingType{
    WITH_FRAMES, WITH_PICTURE
}
