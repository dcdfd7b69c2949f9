/*
 * Drives the SDK under Robolectric to the document camera without the camera permission and
 * answers the system request with a denial. It then checks that the permission screen appears and
 * that its button opens the app's details settings. Granting the camera there and bringing the SDK
 * back must remove that screen so a photo can be taken.
 */
package com.gallaza.gallazaSdk.camerasession

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import com.gallazaSdk.R
import flow.HostFlow
import flow.HostFlow.Companion.CONFIRMATION
import flow.HostFlow.Companion.DOCUMENT_CAMERA
import flow.HostFlow.Companion.DOCUMENT_RESULT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraPermissionTest {
    /**
     * camera = false is what leaves the permission to be requested on the document camera screen,
     * the request this test waits for and answers.
     */
    private val flow = HostFlow(camera = false)

    @After
    fun stop() = flow.stop()

    @Test
    fun aDeniedCameraShowsThePermissionScreenAndAGrantInTheSettingsGoesOnToTheCamera() {
        flow.backend.partner.country = "LT"
        flow.launchV2 { withDocumentIssuingCountrySkipped() }
        flow.pickDocument("ID card")
        flow.tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        flow.waitFor(DOCUMENT_CAMERA)
        // The user denies the camera and is not to be asked again
        flow.idleUntil { shadowOf(flow.activity).lastRequestedPermission != null }
        val request = shadowOf(flow.activity).lastRequestedPermission
        // The SDK's own request code is fed back so that its handler recognises the answer as the
        // camera request.
        flow.activity.onRequestPermissionsResult(request.requestCode, arrayOf(Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        flow.waitFor(PERMISSION)
        // The button opens the app's settings, where the user grants the camera and comes back
        flow.tap(PERMISSION, R.id.gallaza_button_camera_permission_view_goto_settings)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(flow.activity).nextStartedActivity.action)
        shadowOf(flow.app).grantPermissions(Manifest.permission.CAMERA)
        // Opening the settings screen would have paused and stopped the activity; replaying the
        // lifecycle up to resumed lets the SDK check the permission again on its return.
        flow.sdk.pause().stop().restart().start().resume() // the settings screen covered the SDK
        flow.idleUntil { flow.fragment(PERMISSION) == null }
        // The camera goes on
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.waitFor(DOCUMENT_RESULT)
    }

    private companion object {
        /**
         * Tag under which the permission screen's fragment is looked up.
         */
        const val PERMISSION = "CameraPermissionFragment"
    }
}
