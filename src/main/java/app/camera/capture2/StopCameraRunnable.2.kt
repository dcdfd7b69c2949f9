package app.camera.capture2

internal class StopCameraRunnable(private val observer: FaceSessionObserver) : Runnable {
    /**
     * This stops the camera only if it still exists.
     */
    override fun run() {
        if (observer.fragment.fotoapparat != null) {
            observer.fragment.fotoapparat!!.stop()
        }
    }
}
