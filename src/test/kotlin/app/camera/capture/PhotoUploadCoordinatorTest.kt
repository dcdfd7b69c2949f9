/*
 * Runs the photo upload path against a GallazaBackend started for each test and reached through a
 * Retrofit ApiService. Views are dynamic proxies and the fallback callback is a lambda, and all of
 * them log their calls into one queue. The tests check the order of those events and what the
 * backend stored. They cover a taken photo with and without the partner's recording, and the
 * controller's choice between base64 and S3 uploads.
 */
package app.camera.capture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.api.ApiService
import app.cache.CacheStore
import app.core.utils.PresignedUrlModelFormatter
import app.core.utils.RxJavaUtils
import app.data.onboarding.FileBitmapProcessor
import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import app.identification.flow.DocumentView
import app.identification.results.callbacks.IdentificationResultsView
import app.session.background.BackgroundPhotoUpdater
import app.session.background.BackgroundZipPreparer
import app.session.background.ZipArchiveWriter
import app.upload.s3.PresignedS3Uploader
import backend.GallazaBackend
import backend.retrofit
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PhotoUploadCoordinatorTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own backend and token; stop()
     * shuts it down.
     */
    private val backend = GallazaBackend(0).start()
    private val token = backend.newToken()
    private val context = RuntimeEnvironment.getApplication()
    private val api = backend.retrofit().create(ApiService::class.java)
    /**
     * Network work runs on the io scheduler, while UI callbacks run in place on the calling
     * thread.
     */
    private val schedulers = object : RxJavaUtils {
        override fun getIoScheduler() = Schedulers.io()
        override fun getUiScheduler() = Schedulers.trampoline()
    }
    /**
     * Filled from several threads; tests poll it with a timeout because the uploads finish on io
     * threads.
     */
    private val events = LinkedBlockingQueue<String>()
    private val settings = StoreUserDetailsImpl().apply {
        applySettings(GallazaSettings.GallazaBuilder().withAuthToken(token).build(), GallazaInternalSettings())
    }
    /**
     * Logs updateStatus as its second argument, then its first, e.g. "LOADING FRONT".
     */
    private val resultsView = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IdentificationResultsView::class.java)) { _, method, args ->
        if (method.name == "updateStatus") events.add("${args[1]} ${args[0]}")
        // Every other call returns null, which suits methods with no result.
        null
    } as IdentificationResultsView
    /**
     * The session stream must already hold true; onPhotoUploaded logs its fourth argument, which
     * the tests expect to be the step.
     */
    private val documentView = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DocumentView::class.java)) { _, method, args ->
        when (method.name) {
            "isSessionStartedStream" -> BehaviorSubject.createDefault(true)
            "onPhotoUploaded" -> events.add("shown ${args[3]}")
            else -> null
        }
    } as DocumentView
    /**
     * The controller uses this callback for base64 uploads; it logs the step and the file flag.
     */
    private val legacy = UploadResultCallback { _, _, step, isFileUpload -> events.add("legacy $step $isFileUpload") }
    private val disposable = CompositeDisposable()
    /**
     * A fresh HashMap per instance, so nothing carries over between tests.
     */
    private val store = CacheStore(HashMap())
    /**
     * A blank 64x48 bitmap; the backend's stored copy is decoded to check this size survives.
     */
    private val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)

    @After
    fun stop() = backend.stop()

    /**
     * Builds the whole chain for each call, with recordIdentification as the only partner setting.
     */
    private fun upload(recordIdentification: Boolean) {
        val partner = Gson().fromJson("{\"recordIdentification\":$recordIdentification}", PartnerInfo::class.java)
        val details = IdentificationUserDetails(partner, settings.getSdkSettings(), settings, emptyList())
        val zips = BackgroundZipPreparer(ZipArchiveWriter(), PresignedS3Uploader(store, api, schedulers), context)
        val controller = PhotoUploadController(disposable, S3PhotoUploader(api, legacy, PresignedUrlModelFormatter(), documentView, schedulers), legacy, settings)
        val coordinator = PhotoUploadCoordinator(resultsView, FileBitmapProcessor(context), BackgroundPhotoUpdater(details, zips, disposable), controller)
        // Puts a one-byte FRONT entry into the cache before the upload.
        store.savePhoto(byteArrayOf(7), "FRONT")
        // The network uploads run on the io scheduler, so the tests wait for their effects by
        // polling.
        runBlocking { coordinator.uploadPhoto(this, photo, true, "FRONT", listOf("FRONT", "FACE")) }
    }

    @Test
    fun aTakenPhotoAndTheFramesRecordedWithItReachTheBackend() {
        upload(recordIdentification = true)
        // The loading status comes first, then the document view's notice for the same step.
        assertEquals("LOADING FRONT", events.poll(10, TimeUnit.SECONDS))
        assertEquals("shown FRONT", events.poll(10, TimeUnit.SECONDS))
        val stored = backend.session(token).photos["FRONT"]!!
        BitmapFactory.decodeByteArray(stored, 0, stored.size).let { assertEquals(64 to 48, it.width to it.height) }
        // The recording may arrive after the photo: waits up to 101 checks, 100 ms apart.
        for (i in 0..100) if (backend.session(token).files["FRONT"] == null) Thread.sleep(100)
        assertTrue(backend.session(token).files["FRONT"]!!.isNotEmpty())
    }

    @Test
    fun noFramesAreSentWhenThePartnerDoesNotRecord() {
        upload(recordIdentification = false)
        // The same events appear whether the partner records or not.
        assertEquals("LOADING FRONT", events.poll(10, TimeUnit.SECONDS))
        assertEquals("shown FRONT", events.poll(10, TimeUnit.SECONDS))
        // The frames go as the zip that is packed into the store before the upload call returns: none is packed
        assertNull(store.getPhotoFile("FRONT"))
    }

    @Test
    fun withoutAFileThePhotoGoesAsBase64() {
        // Calls the controller directly, with a lambda as the S3 uploader that only logs "s3".
        val controller = PhotoUploadController(disposable, { _, _, _, _, _, _ -> events.add("s3") }, legacy, settings)
        // With no file, the photo goes through the base64 callback, which logs false as its file
        // flag.
        controller.onResult(null, "BACK", "b64", false, listOf("BACK"))
        // With a file, the S3 uploader is used instead.
        controller.onResult(java.io.File("x"), "FACE", "b64", true, listOf("FACE"))
        assertEquals(listOf("legacy BACK false", "s3"), listOf(events.poll(), events.poll()))
        // The controller keeps the last request: the session's token with the last step, FACE.
        assertEquals(token to "FACE", controller.s3RequestData.authToken to controller.s3RequestData.step)
    }
}
