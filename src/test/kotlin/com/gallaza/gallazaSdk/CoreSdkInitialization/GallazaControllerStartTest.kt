package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import backend.sdkBackend
import com.gallaza.gallazaSdk.SdkResponseModels.ExitCode
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GallazaControllerStartTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = sdkBackend(1)
    private val token = backend.newToken()
    private val seen = mutableListOf<String>()

    /** The host: it calls the controller as a host app does. */
    class Host : Activity() {
        var start: (Activity) -> Unit = {}
        var result: Pair<Int, Intent?>? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = resultCode to data
        }
    }

    @After
    fun stop() {
        backend.stop()
    }

    private fun launch(start: (Activity) -> Unit): Pair<Host, ActivityController<GallazaMainActivity>> {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        start(host)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val sdk = Robolectric.buildActivity(GallazaMainActivity::class.java, intent).create()
        sdk.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                seen += f.tag ?: f.javaClass.simpleName
            }
        }, true)
        sdk.start().resume().visible()
        return host to sdk
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        throw AssertionError("not reached; screens: $seen")
    }

    private fun exitThroughBackDialog(host: Host, sdk: ActivityController<GallazaMainActivity>): Pair<Int, Intent?> {
        sdk.get().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.gallaza_alert_positive_button_abort_identification_information),
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { sdk.get().isFinishing }
        shadowOf(host).receiveResult(sdk.intent, shadowOf(sdk.get()).resultCode, shadowOf(sdk.get()).resultIntent)
        return host.result!!
    }

    @Test
    fun legacyLaunchShowsTheSplashThenTheAgreementAndBackExitsAsUserExit() {
        val (host, sdk) = launch {
            GallazaController.getInstance().startActivityForResult(it, 7, GallazaSettings.GallazaBuilder().withAuthToken(token).build())
        }
        assertNotNull(sdk.get().findViewById(R.id.gallaza_toolbar_activity_main_root))
        idleUntil { "IdentificationSessionInitialFragment" in seen }
        assertEquals("SplashScreenFragment", seen.first())
        val (code, data) = exitThroughBackDialog(host, sdk)
        assertEquals(GallazaController.USER_EXIT_CODE, code)
        assertEquals(ExitCode(1), data!!.getSerializableExtra(GallazaController.ON_USER_EXIT))
    }

    @Test
    fun v2LaunchWithManualResultsShowsTheCountryChoiceAndBackCancelsTheIdentification() {
        val (host, sdk) = launch {
            GallazaController.getInstance().initializeGallazaSDKV2WithManual(it, 7, GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).build())
        }
        assertNotNull(sdk.get().findViewById(R.id.gallaza_toolbar_common))
        idleUntil { "IdentificationSessionInitialFragment" in seen }
        assertEquals("SplashScreenFragment", seen.first())
        // With manual results the exit cancels the identification at the backend, and the host gets it as failed
        val (code, data) = exitThroughBackDialog(host, sdk)
        assertTrue(backend.session(token).cancelled)
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, code)
        val result = data!!.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT)!!
        assertEquals(AutoIdentificationStatus.FAILED, result.autoIdentificationStatus)
    }
}
