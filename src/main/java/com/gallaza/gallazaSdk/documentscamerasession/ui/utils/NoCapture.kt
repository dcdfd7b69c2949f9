package com.gallaza.gallazaSdk.documentscamerasession.ui.utils

/**
 * Singleton state that carries no capture data, hence the null passed to the parent.
 */
object NoCapture : CaptureState(null) {
    // A photo picked from the gallery was not taken by CameraX either
    val PICKED_PHOTO = this
}
