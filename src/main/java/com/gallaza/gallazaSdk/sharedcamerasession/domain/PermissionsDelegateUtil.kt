/*
 * Checks and requests the camera permission for a fragment and maps the permission callback to a
 * PermissionResult. requestCameraPermission and onRequestPermissionsResult share one private
 * request code, and isSavedInstance decides how an empty grant array is read.
 */
package com.gallaza.gallazaSdk.sharedcamerasession.domain

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.PermissionResult

class PermissionsDelegateUtil(
    private val fragment: Fragment,
    private val isSavedInstance: Boolean
) {

    fun hasCameraPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission() {
        @Suppress("DEPRECATION")
        fragment.requestPermissions(
            arrayOf(Manifest.permission.CAMERA),
            REQUEST_CAMERA_PERMISSION
        )
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): PermissionResult {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return PermissionResult.NotCameraRequest
        }
        
        // An empty grant array means the request was interrupted; it is reported as Cancelled only
        // when isSavedInstance is true, otherwise it is treated like a foreign request.
        if (grantResults.isEmpty()) {
            return if (isSavedInstance) {
                PermissionResult.Cancelled
            } else {
                PermissionResult.NotCameraRequest
            }
        }

        // Only the first entry is checked, since requestCameraPermission asks for CAMERA alone.
        if (permissions[0] != Manifest.permission.CAMERA) {
            return PermissionResult.NotCameraRequest
        }

        return when {
            grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                PermissionResult.Granted
            }
            // A denial with no rationale to show is read as permanent on API 23 and above; below
            // 23 every denial is Denied.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> {
                PermissionResult.PermanentlyDenied
            }
            else -> {
                PermissionResult.Denied
            }
        }
    }

    @Keep
    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 44444
    }
}
