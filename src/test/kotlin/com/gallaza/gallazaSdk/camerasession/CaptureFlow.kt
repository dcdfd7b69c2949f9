package com.gallaza.gallazaSdk.camerasession

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.GallazaBackend
import backend.sdkBackend
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallazaSdk.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The SDK started by a host with the V2 design and the issuing country skipped (the partner gives it), or [legacy] with
 *  the partner's country on the agreement screen, against the backend stand-in. */
class CaptureFlow(cameraGranted: Boolean = true, private val legacy: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    val backend = sdkBackend(121)
    val token = backend.newToken()
    val seen = mutableListOf<String>()
    lateinit var sdk: ActivityController<GallazaMainActivity>
    val activity get() = sdk.get()

    init {
        if (cameraGranted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
    }

    fun launch(): CaptureFlow {
        backend.partner.country = "LT" // with the skip setting, the partner's country stands in for the choice
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (legacy) GallazaController.getInstance().startActivityForResult(host, 7, GallazaSettings.GallazaBuilder().withAuthToken(token).build())
        else GallazaController.getInstance().initializeGallazaSDKV2WithManual(host, 7,
            GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).withDocumentIssuingCountrySkipped().build())
        sdk = Robolectric.buildActivity(GallazaMainActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).create()
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                seen += f.tag ?: f.javaClass.simpleName
            }
        }, true)
        sdk.start().resume().visible()
        // The legacy agreement: both ticks, then Start
        if (legacy) listOf(R.id.checkBox, R.id.checkBox2, R.id.submitButton).forEach { tap("IdentificationSessionInitialFragment", it) }
        return this
    }

    fun idleUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        throw AssertionError("not reached; screens: $seen; now: " +
            activity.supportFragmentManager.fragments.map { "${it.tag} resumed=${it.isResumed} visible=${it.isVisible}" })
    }

    fun fragment(tag: String): Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)

    fun waitFor(tag: String) = idleUntil { fragment(tag)?.isResumed == true }

    /** Taps a view of the screen under [tag] once it is shown and enabled. */
    fun tap(tag: String, id: Int) {
        waitFor(tag)
        var view: View? = null
        idleUntil { view = fragment(tag)!!.requireView().findViewById<View>(id); view!!.isShown && view!!.isEnabled }
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the document type in the given row of the selection list and begins on the confirmation screen. */
    fun chooseDocument(row: Int) {
        waitFor("DocumentSelectionFragment")
        val list = fragment("DocumentSelectionFragment")!!.requireView().findViewById<RecyclerView>(
            if (legacy) R.id.documentsRecyclerView else R.id.gallaza_recyclerview_documents_selection)
        idleUntil { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        tap("ConfirmationFragment", R.id.gallaza_button_confirmation_view_begin_identification)
    }

    companion object {
        // The screens' tags (MainFragmentNavigator)
        const val DOCUMENT_CAMERA = "DocumentsCameraSessionFragment"
        const val DOCUMENT_RESULT = "DOCUMENT_PHOTO_RESULT_FRAGMENT"
        const val FACE_CAMERA = "FACE_CAMERA_SESSION_FRAGMENT"
        const val FACE_RESULT = "FACE_CAMERA_RESULT_FRAGMENT"
        const val UPLOAD = "UploadPhotoResultFragment"
    }
}
