package flow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.agreement.model.InitialAgreementDataModel
import app.agreement.store.AgreementDataHolder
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

/**
 * A host app that starts the SDK from GallazaController against the backend stand-in, with the camera granted or
 * denied; the screens that resume are noted in [seen], in order.
 */
class HostFlow(camera: Boolean = true) {
    class Host : Activity() {
        /**
         * Holds only the latest result the host received.
         */
        var result: Pair<Int, Intent?>? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = resultCode to data
        }
    }

    val app = RuntimeEnvironment.getApplication()
    val backend = sdkBackend(120)
    private val token = backend.newToken()
    /**
     * Read from the backend on every access, so it always reflects the latest uploads.
     */
    val session get() = backend.session(token)
    val seen = mutableListOf<String>()
    private lateinit var host: Host
    /**
     * Set by launch; using activity before launching throws.
     */
    lateinit var sdk: ActivityController<GallazaMainActivity>
    val activity get() = sdk.get()
    private var legacy = false

    init {
        // Set at construction, before any launch, so the SDK sees the permission from its first
        // screen.
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
    }

    fun launchLegacy(settings: GallazaSettings.GallazaBuilder.() -> GallazaSettings.GallazaBuilder = { this }) = launch(true) {
        GallazaController.getInstance().startActivityForResult(it, 7, GallazaSettings.GallazaBuilder().withAuthToken(token).settings().build())
    }

    /** The V2 design, with manual results or (startActivityForResultV2) without. */
    fun launchV2(manual: Boolean = true, settings: GallazaSettingsV2.GallazaBuilderV2.() -> GallazaSettingsV2.GallazaBuilderV2 = { this }) = launch(false) {
        val built = GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).settings().build()
        if (manual) GallazaController.getInstance().initializeGallazaSDKV2WithManual(it, 7, built)
        else GallazaController.getInstance().startActivityForResultV2(it, 7, built)
    }

    private fun launch(legacy: Boolean, start: (Activity) -> Unit) {
        // What lives for the whole process starts as a new process has it: the agreement holder, and the
        // controller's settings, which a V2 start copies into rather than replaces
        AgreementDataHolder.viewData.value = InitialAgreementDataModel()
        GallazaController.getInstance().setSettings(GallazaSettings())
        this.legacy = legacy
        // The host is resumed first, because the start call launches from it.
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        start(host)
        // Only created here, so the lifecycle callbacks are registered before any fragment can
        // resume; start, resume and visible follow.
        sdk = Robolectric.buildActivity(GallazaMainActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).create()
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                seen += f.tag ?: f.javaClass.simpleName
            }
        }, true)
        sdk.start().resume().visible()
    }

    /**
     * Advances the main looper's clock by ms, running everything due in that time.
     */
    fun idle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * 300 rounds of 50 ms real sleep and 200 ms looper time: about 15 s real and 60 s looper
     * before giving up with the screens seen so far.
     */
    fun idleUntil(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            Thread.sleep(50)
            idle()
        }
        throw AssertionError("not reached; screens: $seen")
    }

    fun fragment(tag: String): Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)

    fun waitFor(tag: String) = idleUntil { fragment(tag)?.isResumed == true }

    /** Taps a view of the screen under [tag] once the screen is up and the view shown and enabled. */
    fun tap(tag: String, id: Int) {
        var view: View? = null
        // The view is looked up again on each round and only on a resumed screen, so a stale or
        // disabled view is never clicked.
        idleUntil { view = fragment(tag)?.takeIf { it.isResumed }?.view?.findViewById(id); view?.isShown == true && view!!.isEnabled }
        view!!.performClick()
        // Idling after the click lets the work the click posted run.
        idle()
    }

    /** The rows of a list on the screen under [tag], by the text of each. */
    private fun rows(tag: String, list: Int, text: Int) = fragment(tag)!!.requireView().findViewById<RecyclerView>(list).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it) }.associateBy { it.findViewById<TextView>(text).text.toString() }
    }

    /** V2 "Select country": the search field tapped (the list shows then) and [query] typed; the rows by name. */
    fun searchCountries(query: String): Map<String, View> {
        waitFor(COUNTRY)
        activity.findViewById<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        idle(1000)
        activity.findViewById<SearchView>(R.id.gallaza_searchview_issuing_country_selection_select_country).setQuery(query, false)
        idle()
        return rows(COUNTRY, R.id.gallaza_recyclerview_issuing_country_selection_select, R.id.gallaza_textview_documents_issuing_country_selection_item_title)
    }

    fun pickCountryV2(name: String) {
        // getValue throws if no row has that exact name after the search.
        searchCountries(name).getValue(name).performClick()
        waitFor(DOCUMENTS)
    }

    /** Legacy: the agreement's country dialog opened, searched and a row tapped. */
    fun pickCountryInDialog(name: String) {
        tap(COUNTRY, R.id.countries_button_selection)
        waitFor(COUNTRY_DIALOG)
        val dialog = fragment(COUNTRY_DIALOG)!!.requireView()
        dialog.findViewById<SearchView>(R.id.gallaza_search_view_documents_issuing_country).setQuery(name, false)
        idle()
        rows(COUNTRY_DIALOG, R.id.gallaza_documents_issuing_country_selection_recycler_view, R.id.gallaza_tv_item_view_documents_issuing_country_selection)
            .getValue(name).performClick()
        idle()
    }

    /** The document type named [name] tapped in the list; its type reaches the backend. */
    fun pickDocument(name: String) {
        var row: View? = null
        idleUntil {
            row = fragment(DOCUMENTS)?.view?.let {
                // Each design uses its own list and row ids.
                if (legacy) rows(DOCUMENTS, R.id.documentsRecyclerView, R.id.gallaza_document_text_view)[name]
                else rows(DOCUMENTS, R.id.gallaza_recyclerview_documents_selection, R.id.gallaza_textview_documents_type_selection_item)[name]
            }
            // Stays null until the list has laid out a row with that name.
            row != null
        }
        row!!.performClick()
        // Waits until the pick has reached the backend, not just the screen.
        idleUntil { session.documentType != null }
    }

    /**
     * From the document types, as a user: the passport picked and begun on its confirmation, then its front and the
     * face each taken in its camera and sent from its review screen. [atFace] runs once the front is at the backend
     * and the face camera is up.
     */
    fun capturePassport(atFace: () -> Unit = {}) {
        val take = if (legacy) R.id.takePictureButton else R.id.gallaza_fab_camera_preview_session_take_photo
        val next = if (legacy) R.id.nextButton else R.id.gallaza_button_photo_result_next_step
        pickDocument("Passport")
        tap(CONFIRMATION, R.id.gallaza_button_confirmation_view_begin_identification)
        tap(DOCUMENT_CAMERA, take)
        tap(DOCUMENT_RESULT, next)
        waitFor(FACE_CAMERA)
        // The front has reached the backend before atFace runs.
        idleUntil { "FRONT" in session.photos }
        atFace()
        tap(FACE_CAMERA, take)
        tap(FACE_RESULT, next)
        idleUntil { "FACE" in session.photos }
    }

    /** The SDK's result (of [sdk], a restored activity for one) as the host receives it. */
    fun hostResult(sdk: Activity = activity): Pair<Int, Intent?> {
        // Replies to the host with the intent it started, using the result of the given activity.
        shadowOf(host).receiveResult(this.sdk.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
        return host.result!!
    }

    fun stop() = backend.stop()

    companion object {
        // The screens' tags (MainFragmentNavigator); the legacy agreement and the V2 country screen share one
        const val COUNTRY = "IdentificationSessionInitialFragment"
        private const val COUNTRY_DIALOG = "COUNTRIES_SELECTION_DIALOG_FRAGMENT"
        const val DOCUMENTS = "DocumentSelectionFragment"
        const val CONFIRMATION = "ConfirmationFragment"
        const val DOCUMENT_CAMERA = "DocumentsCameraSessionFragment"
        const val DOCUMENT_RESULT = "DOCUMENT_PHOTO_RESULT_FRAGMENT"
        const val FACE_CAMERA = "FACE_CAMERA_SESSION_FRAGMENT"
        const val FACE_RESULT = "FACE_CAMERA_RESULT_FRAGMENT"
        const val UPLOAD = "UploadPhotoResultFragment"
    }
}
