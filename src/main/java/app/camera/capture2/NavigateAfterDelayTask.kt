/*
 * Runnable that calls initializeZoomWithLicense with the observer's fragment activity and true.
 */
package app.camera.capture2

class NavigateAfterDelayTask(private val observer: StateObserver) : Runnable {
    override fun run() {
        observer.outer.livenessesViewModel.initializeZoomWithLicense(observer.outer.activity, true)
    }

}
