package app.liveness.flow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.identification.viewmodel.IdentificationViewModel
import backend.GallazaBackend
import backend.sdkBackend
import com.facetec.zoom.sdk.ZoomSDK
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The face step's liveness check (partner zoomLiveliness). The document capture is not yet reachable,
 * so the test takes a document type whose only step is FACE and starts it by the view model's own call.
 */
@RunWith(RobolectricTestRunner::class)
class FaceLivenessStepTest {
    private val application = RuntimeEnvironment.getApplication()
    private val backend = sdkBackend(240)
    private val token = backend.newToken()
    private val seen = mutableListOf<String>()

    class Host : Activity()

    @After
    fun stop() = backend.stop()

    private fun idle(times: Int) = repeat(times) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** Starts the SDK as a host does and opens the face step; returns the host, the SDK and its view model. */
    private fun faceStep(): Triple<Host, ActivityController<GallazaMainActivity>, IdentificationViewModel> {
        backend.partner.zoomLiveliness = true
        backend.partner.skipCountrySelection = true
        backend.partner.skipDocumentSelection = true
        backend.partner.skipDocumentOnboarding = true
        backend.partner.showInstruction = false
        backend.documents.clear()
        backend.documents["PASSPORT"] = listOf("FACE")
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        GallazaController.getInstance().startActivityForResultV2(host, 7, GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).build())
        val sdk = Robolectric.buildActivity(GallazaMainActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).create()
        sdk.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                seen += f.tag ?: f.javaClass.simpleName
            }
        }, true)
        sdk.start().resume().visible()
        val vm = ViewModelProvider(sdk.get())[IdentificationViewModel::class.java]
        repeat(100) { if ("IdentificationSessionInitialFragment" !in seen) idle(1) }
        idle(5)
        vm.proceedToNextStep()
        repeat(100) { if ("FACE_CAMERA_SESSION_FRAGMENT" !in seen) idle(1) }
        assertTrue(seen.toString(), "FACE_CAMERA_SESSION_FRAGMENT" in seen)
        return Triple(host, sdk, vm)
    }

    private fun takeFacePhoto(sdk: ActivityController<GallazaMainActivity>) =
        sdk.get().findViewById<View>(R.id.gallaza_fab_camera_preview_session_take_photo).performClick()

    @Test
    fun theRefusedLicenceEndsTheSdkWithItsErrorForTheHost() {
        val sdk = faceStep().second
        takeFacePhoto(sdk)
        repeat(100) { if (!sdk.get().isFinishing) idle(1) }

        assertTrue(sdk.get().isFinishing)
        assertEquals(GallazaController.ERROR_CODE, shadowOf(sdk.get()).resultCode)
        val error = shadowOf(sdk.get()).resultIntent.getParcelableExtra<GallazaErrorResponse>(GallazaController.ON_ERROR)!!
        assertEquals("LIVENESS_LICENSE_NOT_VALID", error.identifier)
    }

    @Test
    fun theDefaultLookGoesToTheSdkInColoursNotResourceIds() {
        val sdk = faceStep().second
        takeFacePhoto(sdk)
        repeat(100) { if (!sdk.get().isFinishing) idle(1) }
        val colour = ContextCompat.getColor(application, R.color.gallazaSecondColorV2)
        val look = ZoomSDK.currentCustomization
        assertEquals(List(3) { colour }, listOf(look.guidanceCustomization.foregroundColor,
            look.guidanceCustomization.buttonBackgroundDisabledColor, look.resultScreenCustomization.foregroundColor))
    }
}
