/*
 * Checks how PermissionsDelegateUtil turns a permission answer into a PermissionResult. The cases
 * are a granted camera answer, a denial the system would still explain, and a denial it will not
 * explain. It also covers answers that are not for the camera or that come back empty. The util
 * gets a fragment added to a real Robolectric activity, and Robolectric's package manager shadow
 * sets the rationale flag and grants the permission.
 */
package com.gallaza.gallazaSdk.sharedcamerasession.domain

import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.PermissionResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsDelegateUtilTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow attaches the fragment at once, so it already has an activity when the util asks it
     * about permissions.
     */
    private val fragment = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, null).commitNow() }
    private val camera = arrayOf(Manifest.permission.CAMERA)

    /**
     * The results are varargs, so a call that passes none produces an empty results array.
     */
    private fun answer(util: PermissionsDelegateUtil, code: Int, permissions: Array<String>, vararg results: Int) =
        util.onRequestPermissionsResult(code, permissions, results)

    @Test
    fun theCameraAnswerIsGrantedDeniedOrDeniedForGood() {
        // The second argument is false here; only the cut-off case at the end passes true.
        val util = PermissionsDelegateUtil(fragment, false)
        assertFalse(util.hasCameraPermission())

        // 44444 is the code the util takes as its camera request; the tests below answer every
        // other code with NotCameraRequest.
        assertEquals(PermissionResult.Granted, answer(util, 44444, camera, PackageManager.PERMISSION_GRANTED))
        // a denial the system would still explain can be asked again; one it won't is for good
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertEquals(PermissionResult.Denied, answer(util, 44444, camera, PackageManager.PERMISSION_DENIED))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        // The same denial, now with no rationale to show, counts as permanent.
        assertEquals(PermissionResult.PermanentlyDenied, answer(util, 44444, camera, PackageManager.PERMISSION_DENIED))

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(util.hasCameraPermission())
    }

    @Test
    fun otherRequestsAndEmptyAnswersAreNotTakenForADenial() {
        val util = PermissionsDelegateUtil(fragment, false)
        // A different request code is not the camera's, even when the answer grants the camera.
        assertEquals(PermissionResult.NotCameraRequest, answer(util, 1, camera, PackageManager.PERMISSION_GRANTED))
        // The camera's code with another permission in the answer is not a camera answer either.
        assertEquals(PermissionResult.NotCameraRequest, answer(util, 44444, arrayOf(Manifest.permission.RECORD_AUDIO), PackageManager.PERMISSION_DENIED))
        // An empty answer while the flag is false is not read as a denial.
        assertEquals(PermissionResult.NotCameraRequest, answer(util, 44444, camera))
        // an empty answer after the activity was restored means the request was cut off
        assertEquals(PermissionResult.Cancelled, answer(PermissionsDelegateUtil(fragment, true), 44444, camera))
    }
}
