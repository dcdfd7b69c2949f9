package com.gallaza.gallazaSdk.documentscamerasession.ui.utils

import androidx.camera.core.CameraSelector

/**
 * Each call builds a new selector.
 */
object CameraSelectorProvider {
    // Documents are taken with the back lens
    fun getCameraSelector(): CameraSelector =
        CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
}
