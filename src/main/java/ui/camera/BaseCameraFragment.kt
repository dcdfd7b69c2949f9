package ui.camera

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.callback.ResultCallback
import app.sdk.internal.document.camera.controller.CameraSessionViewModel
import app.ui.backnav.BackPressFragment
import app.instruction.InstructionViewModel
import app.sdk.internal.main.ui.viewmodel.MainViewModel
import app.sdk.internal.main.util.exhaustive
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.sharedcamerasession.domain.CameraSessionListener
import com.gallaza.gallazaSdk.sharedcamerasession.domain.PermissionsDelegateUtil
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.PermissionResult
import com.gallaza.idenfysdk.core.extensions.livedataextensions.Event

/**
 * This is a base class for camera related fragments, that have to request CAMERA permission.
 */
open class BaseCameraFragment : BackPressFragment() {
    /** Permissions delegate that checks and requests the CAMERA permission. */
    lateinit  var permissionsDelegateUtil: PermissionsDelegateUtil

    /** Whether CAMERA permission has been approved by user already. */
    var isPermissionsGranted = false
        private set

    protected lateinit var gallazaMainViewModel: MainViewModel
    protected lateinit var instructionViewModel: InstructionViewModel
    lateinit var cameraController: CameraSessionViewModel
        private set

    var resultCallback: ResultCallback? = null
        private set

    // The view model under the name the camera screens and their helpers use
    val mainViewModel get() = gallazaMainViewModel

    private fun updatePermissionsState(){
        isPermissionsGranted = permissionsDelegateUtil.hasCameraPermission()
    }

    protected fun postCameraEvent() {
        gallazaMainViewModel.documentResultEventLiveData.setValue(Event(true))
    }

    /**
     * Vector support is enabled before super.onCreate so that vector resources inflated afterwards
     * can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        val activity = this.activity!!

        /** fetch the main view model */
        gallazaMainViewModel = ViewModelProviders.of(activity).get(MainViewModel::class.java)

        // This view model is scoped to the fragment, not the activity, so each camera fragment
        // gets its own session and capture starts disabled until the permission flow allows it.
        cameraController = ViewModelProvider(this).get(CameraSessionViewModel::class.java)
        cameraController.photoCaptureEnabled = false

        instructionViewModel = ViewModelProviders.of(activity).get(InstructionViewModel::class.java)

        // The main view model and instruction view model are shared at activity scope, while the
        // callback is taken once from the main view model here.
        resultCallback = gallazaMainViewModel.loggingHandler
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the host is GallazaMainActivity, and the delegate is built here because
        // it needs the fragment and the activity's restored flag.
        val activity = this.activity as GallazaMainActivity

        permissionsDelegateUtil = PermissionsDelegateUtil(this, activity.wasRestored)
        updatePermissionsState()

        /** if there is no permission granted, request the permission */
        if(!isPermissionsGranted){
            // The app bar is shown before the permission request so that it stays visible while
            // the request is on screen.
            activity.setAppBarVisible(true)
            permissionsDelegateUtil.requestCameraPermission()
        }
    }

    /**
     * The permission state is read again on every start, since the user may grant or revoke CAMERA
     * in system settings while the fragment is stopped.
     */
    override fun onStart() {
        super.onStart()
        updatePermissionsState()
    }

    /**
     * Granted starts the session; Denied asks again; PermanentlyDenied and Cancelled both post the
     * camera event; results from other requests are ignored.
     */
    protected fun handlePermissionResult(
        resultResponse: PermissionResult,
        cameraPermissionResultStrategy: CameraSessionListener,
    ) {
        when (resultResponse) {
            PermissionResult.Granted -> cameraPermissionResultStrategy.onReady()
            PermissionResult.PermanentlyDenied -> {
                postCameraEvent()
            }
            PermissionResult.Denied -> permissionsDelegateUtil.requestCameraPermission()
            PermissionResult.Cancelled -> postCameraEvent()
            PermissionResult.NotCameraRequest -> Unit
        }.exhaustive
    }

    override fun clearBindings() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }
}
