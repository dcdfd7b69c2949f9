/*
 * Shows a camera-permission screen inside GallazaMainActivity, inflating one of two layouts
 * depending on a design-flow setting. The settings button opens this app's system settings page
 * while camera permission is missing. Once permission is held, it hides the app bar and starts
 * either the documents or the face camera session, chosen by the activity-scoped view model's
 * current document type. onResume checks permission again when the user comes back from settings
 * and hides this screen. Back presses are absorbed by an always-enabled callback.
 */
package com.gallaza.gallazaSdk.camerapermission.ui

import app.common.view.ViewClickBinder
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.sharedcamerasession.domain.PermissionsDelegateUtil
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import com.gallazaSdk.R

class CameraPermissionFragment : BackPressFragment() {

    private lateinit var settingsButton: GallaZaButton

    /**
     * Created in onViewCreated; onResume and the click handler rely on the lifecycle running
     * onViewCreated before them.
     */
    private lateinit var permissionsDelegateUtil: PermissionsDelegateUtil
    /**
     * Scoped to the activity, so it holds the same currentDocumentType as every other fragment
     * that uses requireActivity() as its owner.
     */
    private lateinit var gallazaMainViewModel: IdentificationViewModel

    // Overriding back press callback to prevent back navigation
    override val backCallback: OnBackPressedCallback = CameraPermissionBackCallback(true)

    // (The empty body keeps the next line's override from being read as the object's name.)
    @Keep
    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        if (GallazaController.getInstance().settings.isDesignV2FlowEnabled) {
            inflater.inflate(R.layout.gallaza_fragment_camera_permission_v2, container, false)
        } else {
            inflater.inflate(R.layout.gallaza_fragment_camera_permission, container, false)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gallazaMainViewModel =
            ViewModelProvider(requireActivity())[IdentificationViewModel::class.java]

        // Assumes the host is GallazaMainActivity; any other host throws ClassCastException here.
        val wasRestored = (activity as GallazaMainActivity).wasRestored
        // Rebuilt on every view creation, receiving the activity's restored flag.
        permissionsDelegateUtil = PermissionsDelegateUtil(fragment = this, isSavedInstance = wasRestored)

        val title: TextView = view.findViewById(R.id.gallaza_textview_common_information_title)
        val description: TextView = view.findViewById(R.id.gallaza_textview_common_information_description)
        val guidance: TextView = view.findViewById(R.id.gallaza_textview_camera_permission_view_guidance)
        settingsButton = view.findViewById(R.id.gallaza_button_camera_permission_view_goto_settings)

        // One handler serves both states, opening settings or navigating onward depending on the
        // current permission.
        ViewClickBinder.bindClick(settingsButton) { onPermissionGranted() }
    }

    // No view is held beyond the screen's own life
    override fun clearBindings() = Unit

    override fun onResume() {
        super.onResume()
        // Also runs on first display, so a screen shown while permission is already held is
        // dismissed at once.
        if (permissionsDelegateUtil.hasCameraPermission()) {
                // User has granted camera permission via settings, resume navigation
                resumeNavigation()
        }
    }

    private fun resumeNavigation() {
        val activity = activity as GallazaMainActivity
        activity.setAppBarVisible(false)
        // Unlike onPermissionGranted, this only removes the permission screen and does not start a
        // camera session itself.
        activity.mainFragmentNavigator.hideCameraPermission(activity.supportFragmentManager)
    }

    // Disabled back press result
    class CameraPermissionBackCallback(isEnabled: Boolean) : OnBackPressedCallback(isEnabled) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            // Back navigation disabled here
        }
    }

    private fun onPermissionGranted() {
        // Without permission, the tap only opens settings and this screen stays; onResume picks up
        // a later grant.
        if (!permissionsDelegateUtil.hasCameraPermission()) {
            exitActivity()

            return
        }

        val activity = activity as GallazaMainActivity
        activity.setAppBarVisible(false)

        // The !! throws if no document type was set before this screen. For example,
        // shouldNavigateToDocumentsView() returning true leads to the documents session, and false
        // leads to the face session.
        val dtc = gallazaMainViewModel.currentDocumentType!!
        activity.mainFragmentNavigator.let { navigator ->
            if (dtc.shouldNavigateToDocumentsView()) {
                navigator.showDocumentsCameraSession(activity.supportFragmentManager, forwardNavigation = false)
            } else {
                navigator.showFaceCameraSession(activity.supportFragmentManager)
            }
        }
    }

    // Opens the app's details page in the system settings
    private fun exitActivity() {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds a "package" URI from this app's package name, so settings opens this app's own
        // details page.
        settingsIntent.setData(Uri.fromParts("package", requireContext().applicationContext?.packageName, null))
        startActivity(settingsIntent)
    }
}
