package selection

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.agreement.model.InitialAgreementDataModel
import app.agreement.store.AgreementDataHolder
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
import java.time.Duration

/** Launches the SDK from GallazaController as a host does, against the backend stand-in, and idles it. */
class SelectionStart {
    val app = RuntimeEnvironment.getApplication()
    val backend: GallazaBackend = sdkBackend(120)
    val token = backend.newToken()
    val seen = mutableListOf<String>()
    lateinit var sdk: GallazaMainActivity

    class Host : Activity()

    fun launchLegacy(configure: GallazaSettings.GallazaBuilder.() -> GallazaSettings.GallazaBuilder = { this }) = launch {
        GallazaController.getInstance().startActivityForResult(it, 7, GallazaSettings.GallazaBuilder().withAuthToken(token).configure().build())
    }

    fun launchV2(configure: GallazaSettingsV2.GallazaBuilderV2.() -> GallazaSettingsV2.GallazaBuilderV2 = { this }) = launch {
        GallazaController.getInstance().initializeGallazaSDKV2WithManual(it, 7, GallazaSettingsV2.GallazaBuilderV2().withAuthToken(token).configure().build())
    }

    private fun launch(start: (Activity) -> Unit): GallazaMainActivity {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        start(host)
        val controller = Robolectric.buildActivity(GallazaMainActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).create()
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                seen += f.tag ?: f.javaClass.simpleName
            }
        }, true)
        sdk = controller.start().resume().visible().get()
        return sdk
    }

    fun idle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun idleUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
            idle()
        }
        throw AssertionError("not reached; screens: $seen")
    }

    fun session() = backend.session(token)

    fun <T : View> view(id: Int): T = sdk.findViewById(id)

    fun fragment(tag: String) = sdk.supportFragmentManager.findFragmentByTag(tag)

    fun tap(id: Int) { view<View>(id).performClick(); idle() }

    fun list(tag: String, id: Int): RecyclerView = fragment(tag)!!.requireView().findViewById(id)

    /** V2 "Select country": the list shows once the search field is tapped; a row is tapped. */
    fun pickCountryV2(name: String) {
        idleUntil { "IdentificationSessionInitialFragment" in seen }
        view<View>(androidx.appcompat.R.id.search_src_text).requestFocus()
        idle(1000)
        view<SearchView>(R.id.gallaza_searchview_issuing_country_selection_select_country).setQuery(name, false)
        idle()
        val countries = list("IdentificationSessionInitialFragment", R.id.gallaza_recyclerview_issuing_country_selection_select)
        val row = countries.rows().first { it.findViewById<TextView>(R.id.gallaza_textview_documents_issuing_country_selection_item_title).text == name }
        row.performClick()
        idleUntil { "DocumentSelectionFragment" in seen }
    }

    /** Legacy country dialog: opened from the agreement screen, searched, a row tapped. */
    fun pickCountryInDialog(name: String) {
        tap(R.id.countries_button_selection)
        val dialog = fragment("COUNTRIES_SELECTION_DIALOG_FRAGMENT")!!.requireView()
        dialog.findViewById<SearchView>(R.id.gallaza_search_view_documents_issuing_country).setQuery(name, false)
        idle()
        dialog.findViewById<RecyclerView>(R.id.gallaza_documents_issuing_country_selection_recycler_view).rows()
            .first { it.findViewById<TextView>(R.id.gallaza_tv_item_view_documents_issuing_country_selection).text == name }.performClick()
        idle()
    }

    fun countryNames() = list("IdentificationSessionInitialFragment", R.id.gallaza_recyclerview_issuing_country_selection_select).rows()
        .map { it.findViewById<TextView>(R.id.gallaza_textview_documents_issuing_country_selection_item_title).text.toString() }

    private fun documentRows() = if (fragment("DocumentSelectionFragment")!!.requireView().findViewById<View>(R.id.documentsRecyclerView) != null)
        list("DocumentSelectionFragment", R.id.documentsRecyclerView).rows().associateBy { it.findViewById<TextView>(R.id.gallaza_document_text_view).text.toString() }
    else list("DocumentSelectionFragment", R.id.gallaza_recyclerview_documents_selection).rows()
        .associateBy { it.findViewById<TextView>(R.id.gallaza_textview_documents_type_selection_item).text.toString() }

    fun documentNames() = documentRows().keys.toList()

    fun pickDocument(name: String) {
        documentRows().getValue(name).performClick()
        idleUntil { session().documentType != null && "ConfirmationFragment" in seen }
    }

    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    fun stop() {
        backend.stop()
        // The agreement holder is process-wide: the next test starts as a new process would
        AgreementDataHolder.viewData.value = InitialAgreementDataModel()
        // So are the controller's settings, which a V2 start copies into rather than replaces
        GallazaController.getInstance().setSettings(GallazaSettings())
    }
}
