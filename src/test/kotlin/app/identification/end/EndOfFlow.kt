package app.identification.end

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import backend.GallazaBackend
import backend.sdkBackend
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallazaSdk.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The host app, the SDK launched from it, and the backend stand-in. */
class EndOfFlow(known: Boolean = true, partner: GallazaBackend.Partner.() -> Unit = {}, start: (Activity, String) -> Unit) {
    class Host : Activity() {
        var result: Pair<Int, Intent?>? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = resultCode to data
        }
    }

    val app = RuntimeEnvironment.getApplication()
    val backend = sdkBackend(60)
    val token = backend.newToken()
    val seen = mutableListOf<String>()
    val host: Host = Robolectric.buildActivity(Host::class.java).setup().get()
    val intent: Intent
    val sdk: ActivityController<GallazaMainActivity>

    init {
        backend.partner.skipDocumentOnboarding = true
        backend.partner.partner()
        start(host, if (known) token else "unknown-token")
        intent = shadowOf(host).nextStartedActivityForResult.intent
        sdk = Robolectric.buildActivity(GallazaMainActivity::class.java, intent).create()
        sdk.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                seen += f.tag ?: f.javaClass.simpleName
            }
        }, true)
        sdk.start().resume().visible()
        if (known) idleUntil { "IdentificationSessionInitialFragment" in seen }
    }

    val session get() = backend.session(token)

    fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        throw AssertionError("not reached; screens: $seen")
    }

    /**
     * Where the capture screens leave the SDK: a passport chosen in LT and each of its photos uploaded
     * (written to the stand-in's session as its upload endpoints would), then the SDK's own calls after
     * the last upload: the document set with no step left (so the next screen is the results), and
     * start-process through the flow presenter.
     */
    fun uploadedPassport(missing: String? = null) {
        val vm = sdk.get().gallazaMainViewModel
        // The session started and the initial screen closed, as its submit does
        vm.startIdentificationSession()
        vm.markInitialViewClosed()
        idleUntil { vm.diProvider.authRepository.isLoadingStream().hasValue() }
        session.country = "LT"
        session.documentType = "PASSPORT"
        listOf("FRONT", "FACE").filter { it != missing }.forEach { session.photos[it] = byteArrayOf(1) }
        val doc = DocumentTypeClass(DocumentTypeEnum.PASSPORT, listOf("FRONT", "FACE"), listOf("FRONT", "FACE"))
        doc.currentStepIndex = 2
        vm.setDocumentAndNavigate(doc)
        vm.documentStepsNavigationUseCase!!.onCancel()
    }

    /** Taps a view of the screen under [tag] once it is shown and enabled. */
    fun tap(tag: String, id: Int) {
        var view: android.view.View? = null
        idleUntil { view = sdk.get().supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(id); view?.isShown == true && view!!.isEnabled }
        view!!.performClick()
    }

    /** The SDK's result as the host receives it. */
    fun hostResult(sdk: Activity = this.sdk.get()): Pair<Int, Intent?> {
        shadowOf(host).receiveResult(intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
        return host.result!!
    }

    fun stop() = backend.stop()
}
