package com.gallaza.gallazaSdk.camerasession.ui.model

/**
 * What a captured photo shows; a face photo from the front camera is mirrored when cropped.
 */
enum class PhotoToCroppingType {
    DOCUMENT,
    FACE
}
