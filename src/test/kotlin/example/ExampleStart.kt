/*
 * Runs the example host under Robolectric, then drives the SDK by hand. It takes the intent the
 * host started for result, builds GallazaMainActivity from it, and polls the main looper,
 * recording each change of the top visible fragment. At the end, a finishing SDK activity has its
 * result code and intent delivered to the host, whose onActivityResult prints them. The backend is
 * stopped in finally even when a step throws.
 */
package example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.GallazaBackend
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallazaSdk.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

/**
 * The README's start command: the example host calls GallazaController against the backend
 * stand-in; each screen that opens is printed and saved as a PNG under target/screens.
 * `-Dexample.v2=true` starts the V2 design.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The backend listens on the port of the gallaza_base_url string resource, so the SDK's
        // requests reach it.
        val backend = GallazaBackend(URI(app.getString(R.string.gallaza_base_url)).port).start()
        try {
            val host = Robolectric.buildActivity(ExampleHostActivity::class.java, Intent(app, ExampleHostActivity::class.java)
                .putExtra(ExampleHostActivity.AUTH_TOKEN, backend.newToken())
                .putExtra(ExampleHostActivity.DESIGN_V2, System.getProperty("example.v2") == "true")).setup().get()
            // Robolectric only records the host's start, so the recorded intent is taken and the
            // SDK activity is built from it here.
            val launch = shadowOf(host).nextStartedActivityForResult
            val sdk = Robolectric.buildActivity(GallazaMainActivity::class.java, launch.intent).setup()
            val shown = mutableListOf<String>()
            // There are 60 rounds, each sleeping 100 ms of real time for background work and then
            // advancing the looper 500 ms, so the run lasts about 6 s of wall time and 30 s of
            // looper time.
            repeat(60) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
                val screen = topScreen(sdk.get())
                // A screen is recorded only when it differs from the last one recorded. Files are
                // numbered by that order, e.g. "1-<tag>", "2-<tag>", and a screen revisited after
                // another gets a new file.
                if (screen != null && screen != shown.lastOrNull()) {
                    shown += screen
                    println("Screen: $screen")
                    save(sdk.get(), "${shown.size}-$screen")
                }
            }
            val result = shadowOf(sdk.get())
            // Only a finishing activity has a result to hand back; otherwise the host receives
            // nothing.
            if (sdk.get().isFinishing) {
                shadowOf(host).receiveResult(launch.intent, result.resultCode, result.resultIntent)
            }
        } finally {
            backend.stop()
        }
    }

    /**
     * The last visible fragment in the manager's list is taken as the one on top; the result is
     * null when none is visible.
     */
    private fun topScreen(activity: FragmentActivity): String? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.let { name(it) }

    private fun name(fragment: Fragment): String = fragment.tag ?: fragment.javaClass.simpleName

    private fun save(activity: FragmentActivity, name: String) {
        val view = activity.window.decorView
        // Width and height are raised to at least 1 because createBitmap rejects a zero size, as
        // before the first layout.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/screens when it is
        // absent.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        // `use` closes the stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }
}
