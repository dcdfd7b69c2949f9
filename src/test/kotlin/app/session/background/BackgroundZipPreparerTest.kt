/*
 * Saves two frames under FRONT in an in-memory CacheStore and has BackgroundZipPreparer zip them
 * into FRONT.zip in the cache dir. It then uploads the zip through PresignedS3Uploader to the
 * local backend. The tests expect the entries to be named 0.jpg and 1.jpg in save order, and the
 * zip to be deleted whether the upload is accepted or refused.
 */
package app.session.background

import app.api.ApiService
import app.cache.CacheStore
import app.core.utils.RxJavaUtils
import app.upload.s3.PresignedS3Uploader
import backend.GallazaBackend
import backend.retrofit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class BackgroundZipPreparerTest {

    private val backend = GallazaBackend(0).start()
    private val context = RuntimeEnvironment.getApplication()
    private val store = CacheStore(HashMap())
    /**
     * Work runs on the real IO scheduler. The UI scheduler is trampoline, so UI-side handling runs
     * on whichever thread delivers it, without a looper.
     */
    private val schedulers = object : RxJavaUtils {
        override fun getIoScheduler() = Schedulers.io()
        override fun getUiScheduler() = Schedulers.trampoline()
    }
    private val api = backend.retrofit().create(ApiService::class.java)
    private val preparer = BackgroundZipPreparer(ZipArchiveWriter(), PresignedS3Uploader(store, api, schedulers), context)
    private val disposable = CompositeDisposable()
    /**
     * The path the preparer is expected to write for the FRONT photo type.
     */
    private val zip = File(context.cacheDir, "FRONT.zip")

    @After
    fun stop() = backend.stop()

    private fun send(token: String) {
        store.savePhoto(byteArrayOf(1), "FRONT")
        store.savePhoto(byteArrayOf(2, 3), "FRONT")
        // The zip must exist as soon as this returns, as checked on the next line.
        preparer.handleBackgroundPhoto("FRONT")
        assertTrue(zip.exists())
        // The upload's subscription goes into the CompositeDisposable.
        preparer.uploadPhoto(disposable, token, "FRONT")
        // the upload ends by deleting the zip
        for (i in 0..100) if (zip.exists()) Thread.sleep(100)
    }

    @Test
    fun theRecordedFramesReachTheBackendAsOneZipThatIsThenDeleted() {
        val token = backend.newToken()
        send(token)
        assertFalse(zip.exists())
        // The backend keeps the uploaded file under the photo type name.
        ZipInputStream(backend.session(token).files["FRONT"]!!.inputStream()).use { entries ->
            assertEquals("0.jpg", entries.nextEntry!!.name)
            assertArrayEquals(byteArrayOf(1), entries.readBytes())
            assertEquals("1.jpg", entries.nextEntry!!.name)
            assertArrayEquals(byteArrayOf(2, 3), entries.readBytes())
        }
    }

    @Test
    fun aRefusedUploadDeletesTheZipAsWell() {
        // A token the backend does not know, so the upload is refused.
        send("no-such-token")
        assertFalse(zip.exists())
    }
}
