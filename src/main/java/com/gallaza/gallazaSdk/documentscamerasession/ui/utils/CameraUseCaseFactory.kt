/*
 * Gives the document camera its own names for the use-case builders of
 * app.camera.config.CameraUseCaseFactory, passing every argument through unchanged.
 */
package com.gallaza.gallazaSdk.documentscamerasession.ui.utils

import android.util.Size
import app.camera.config.CameraUseCaseFactory as UseCases

/**
 * The document camera's names for the use cases of app.camera.config.CameraUseCaseFactory.
 */
object CameraUseCaseFactory {
    fun buildPreview(resolution: Size, aspectRatio: Int, rotation: Int) = UseCases.createPreview(resolution, aspectRatio, rotation)

    fun buildImageAnalysis(resolution: Size, aspectRatio: Int, rotation: Int) =
        UseCases.createImageAnalysis(resolution, aspectRatio, rotation)

    /**
     * Unlike preview and analysis, capture takes no resolution, only the aspect ratio and
     * rotation.
     */
    fun buildImageCapture(aspectRatio: Int, rotation: Int) = UseCases.createImageCapture(aspectRatio, rotation)
}
