/*
 * Assembles a Fotoapparat builder that shows a front-lens preview in the given CameraView, passes
 * preview frames to the caller's frame processor and reports camera failures through the error
 * callback. The builder is returned unbuilt, so callers can still adjust it and must build it
 * themselves before starting the camera.
 */
package app.camera.config

import android.content.Context
import io.fotoapparat.Fotoapparat
import io.fotoapparat.FotoapparatBuilder
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.edof
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.front
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.infinity
import io.fotoapparat.selector.lowestResolution
import io.fotoapparat.selector.macro
import io.fotoapparat.view.CameraView

object FotoapparatBuilderFactory {

    /**
     * Each firstAvailable selector tries its options in order and uses the first one the camera
     * supports. Focus prefers continuous picture focus, then falls back through auto, fixed,
     * infinity, EDOF and macro. Resolutions prefer the highest size, with the lowest as a
     * fallback.
     */
    fun createBuilder(
            context: Context,
            cameraView: CameraView,
            frameProcessor: FrameProcessor,
            errorCallback: (CameraException) -> Unit
    ): FotoapparatBuilder =
            Fotoapparat.with(context)
                    .into(cameraView)
                    .previewScaleType(ScaleType.CenterCrop)
                    .previewResolution(firstAvailable(
                            highestResolution(),
                            lowestResolution()
                    ))
                    .lensPosition(front())
                    .focusMode(firstAvailable(
                            continuousFocusPicture(),
                            autoFocus(),
                            fixed(),
                            infinity(),
                            edof(),
                            macro()
                    ))
                    .photoResolution(firstAvailable(
                            highestResolution(),
                            lowestResolution()
                    ))
                    .frameProcessor(frameProcessor)
                    .cameraErrorCallback(errorCallback)

}
