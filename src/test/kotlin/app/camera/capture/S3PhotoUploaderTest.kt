/*
 * Tests that the photo uploader holds a photo back until the view's session-started stream says
 * true. It then puts the file's bytes at the target the backend hands out and reports the step to
 * the view. When the backend refuses the target request, the upload goes through the base64
 * callback instead. Both callbacks write strings into one blocking queue, so the test thread can
 * wait with a timeout for what an IO thread reports.
 */
package app.camera.capture

import app.api.ApiService
import app.core.utils.PresignedUrlModelFormatter
import app.core.utils.RxJavaUtils
import app.identification.flow.DocumentView
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.idenfysdk.core.networking.models.requestBodies.S3RequestData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class S3PhotoUploaderTest {

    private val backend = GallazaBackend(0).start()
    private val api = backend.retrofit().create(ApiService::class.java)
    private val schedulers = object : RxJavaUtils {
        override fun getIoScheduler() = Schedulers.io()
        // The UI scheduler is trampoline, so view and callback calls run at once on the IO thread
        // that got the answer, and no main looper has to be driven.
        override fun getUiScheduler() = Schedulers.trampoline()
    }
    private val events = LinkedBlockingQueue<String>()
    /**
     * Starts false and replays its latest value to each subscriber; the uploader gets it through
     * isSessionStartedStream.
     */
    private val loading = BehaviorSubject.createDefault(false)
    /**
     * Every other view method gets null, so the uploader may only call methods here that return an
     * object or nothing.
     */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DocumentView::class.java)) { _, method, args ->
        when (method.name) {
            "isSessionStartedStream" -> loading
            "onPhotoUploaded" -> events.add("shown ${args[1]} ${args[2]} ${args[3]}")
            else -> null
        }
    } as DocumentView
    private val legacy = UploadResultCallback { steps, base64, step, isFileUpload -> events.add("legacy $steps $base64 $step $isFileUpload") }
    private val uploader = S3PhotoUploader(api, legacy, PresignedUrlModelFormatter(), view, schedulers)
    /**
     * Three known bytes, which the first test expects to find stored on the backend under FRONT.
     */
    private val photo = File.createTempFile("front", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }

    @After
    fun stop() = backend.stop()

    @Test
    fun uploadsToThePresignedTargetOnlyOnceLoadingIsOn() {
        val token = backend.newToken()
        uploader.startUpload(CompositeDisposable(), S3RequestData(token, "FRONT"), photo, "b64", listOf("FRONT", "BACK"), true)
        // Gives the IO thread time to act while loading is still false.
        Thread.sleep(300)
        assertNull(events.poll())
        assertFalse(backend.session(token).photos.containsKey("FRONT"))

        loading.onNext(true)
        // The third value passed to onPhotoUploaded is the hash code of the base64 string, not the
        // string itself.
        assertEquals("shown [FRONT, BACK] ${"b64".hashCode()} FRONT", events.poll(10, TimeUnit.SECONDS))
        assertArrayEquals(byteArrayOf(1, 2, 3), backend.session(token).photos["FRONT"])
    }

    @Test
    fun aRefusedUrlRequestFallsBackToTheBase64Upload() {
        loading.onNext(true)
        uploader.startUpload(CompositeDisposable(), S3RequestData("no-such-token", "BACK"), photo, "b64", listOf("BACK"), false)
        // The isFileUpload flag passed to startUpload reaches the fallback callback unchanged.
        assertEquals("legacy [BACK] b64 BACK false", events.poll(10, TimeUnit.SECONDS))
    }
}
