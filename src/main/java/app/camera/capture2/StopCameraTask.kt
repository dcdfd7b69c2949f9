/*
 * Runnable that stops the observer's fragment camera, if one exists.
 */
package app.camera.capture2

class StopCameraTask(private val observer: StateObserver) : Runnable {
    override fun run() {
        observer.outer.fotoapparat?.stop()
    }
}
