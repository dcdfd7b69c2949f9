/*
 * Pairs a camera session image with a finished flag into one SessionResult, fit to be the combiner
 * of an RxJava zip.
 */
package app.identification.viewmodel

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import app.liveness.session.model.SessionResult
import io.reactivex.functions.BiFunction

internal object ResultZipFunction : BiFunction<CameraSessionImageResult, Boolean, SessionResult> {

    /**
     * The argument order is swapped, so the flag goes first in SessionResult.
     */
    override fun apply(cameraSessionImageResult: CameraSessionImageResult, cameraSessionFinished: Boolean): SessionResult {
        return SessionResult(cameraSessionFinished, cameraSessionImageResult)
    }
}
