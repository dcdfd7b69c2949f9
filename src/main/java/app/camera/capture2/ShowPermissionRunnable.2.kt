package app.camera.capture2

internal class ShowPermissionRunnable(private val observer: FaceSessionObserver) : Runnable {
    override fun run() {
        // This asks the view model to show the permission dialog.
        observer.fragment.livenessesViewModel.showPermissionDialog(observer.fragment.activity, true)
    }
}
