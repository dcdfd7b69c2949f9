/*
 * Runnable that stops the observer's fragment camera, if one exists.
 */
package app.camera.capture2

class StopCameraRunnable(private val observer: FaceSessionObserver) : Runnable {
    override fun run() {
        observer.outer.fotoapparat?.stop()
    }
}
