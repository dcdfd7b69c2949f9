package com.gallaza.gallazaSdk.camerasession

import androidx.fragment.app.Fragment
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallBackHandlerAfterSDKCloses
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackControllerAfterSDKCloses
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.DOCUMENT_RESULT
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_CAMERA
import com.gallaza.gallazaSdk.camerasession.CaptureFlow.Companion.FACE_RESULT
import com.gallazaSdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AfterCloseHandlerTest {
    private val flow = CaptureFlow()

    @After
    fun stop() = flow.backend.stop()

    /** The host's waiting screen */
    class HostWaitingFragment : Fragment()

    @Test
    fun withThePartnersSkipOfTheWaitTheHostsFragmentShowsAndTheHandlerHearsOfTheProcessing() {
        val started = mutableListOf<Boolean>()
        GallazaCallbackControllerAfterSDKCloses.setGallazaCallBackHandlerAfterSDKCloses(object : GallazaCallBackHandlerAfterSDKCloses {
            override fun onGallazaFlowFinished(isFlowFinishedSuccessfully: Boolean) = CustomWaitingFragment.FragmentProvided(HostWaitingFragment())
            override fun onProcessingStarted(isAutoIdent: Boolean) { started += isAutoIdent }
        })
        flow.backend.partner.skipWaitingForResults = true
        flow.launch()
        flow.chooseDocument(0)
        flow.tap(DOCUMENT_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(DOCUMENT_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.tap(FACE_CAMERA, R.id.gallaza_fab_camera_preview_session_take_photo)
        flow.tap(FACE_RESULT, R.id.gallaza_button_photo_result_next_step)
        flow.idleUntil { flow.activity.isFinishing }

        assertTrue(flow.seen.toString(), flow.activity.supportFragmentManager.fragments.any { it is HostWaitingFragment })
        assertEquals(listOf(true), started)
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadowOf(flow.activity).resultCode)
        assertNotNull(shadowOf(flow.activity).resultIntent.getParcelableExtra<GallazaIdentificationResult>(GallazaController.GALLAZA_IDENTIFICATION_RESULT))
    }
}
