/*
 * Sets up a Fotoapparat camera: the shared builder from FotoapparatBuilderFactory gets the back
 * lens and a tap-to-focus view added.
 */
package com.gallaza.gallazaSdk.documentscamerasession.ui.utils

import android.content.Context
import app.camera.config.FotoapparatBuilderFactory
import io.fotoapparat.FotoapparatBuilder
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/**
 * Returns the builder unbuilt, so the caller can add settings before build(). The frame processor
 * and error callback go straight to the shared factory.
 */
object FotoapparatFactory {
    /**
     * The face camera's builder with the back lens and a view for tap-to-focus.
     */
    fun createBuilder(
        context: Context,
        cameraView: CameraView,
        focusView: FocusView,
        frameProcessor: FrameProcessor,
        errorCallback: (CameraException) -> Unit
    ): FotoapparatBuilder =
        FotoapparatBuilderFactory.createBuilder(context, cameraView, frameProcessor, errorCallback)
            .lensPosition(back())
            .focusView(focusView)
}
