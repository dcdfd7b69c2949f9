/*
 * Uploads a stored background file to S3 through a presigned POST and passes photo saving and
 * reading straight to the background uploading data source. uploadPhoto asks for the presigned URL
 * using the token and key, builds the form fields from the reply, attaches the file and posts
 * them; both the URL request and the post go through retryWhenError. Whether the chain succeeds or
 * fails, the cached zip named after the key is deleted on the UI scheduler. The subscription joins
 * the caller's disposable so it is cancelled along with it.
 */
package app.upload.s3

import android.content.Context
import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.session.upload.BackgroundUploader
import app.upload.datasource.BackgroundUploadingDataSource
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.PresignedUrlModel
import com.gallaza.idenfysdk.core.networking.models.requestBodies.S3RequestData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.HttpException
import java.io.File

internal class PresignedS3Uploader(
    private val backgroundUploadingDataSource: BackgroundUploadingDataSource,
    private val apiService: ApiService,
    private val rxJavaUtils: RxJavaUtils
) : BackgroundUploader {

    override fun uploadPhoto(
        disposable: CompositeDisposable,
        token: String,
        key: String,
        context: Context
    ) {
        // Looked up once before the chain; a null file makes the flatMap throw, which reaches the
        // error handler and still deletes the cached zip.
        val file = backgroundUploadingDataSource.getPhotoFile(key)

        val sendVideoDisposable = apiService
            .getVideoZipUrl(S3RequestData(token, key))
            .subscribeOn(rxJavaUtils.ioScheduler)
            .retryWhenError(5, 2, false)
            .flatMap {
                val parts = buildUploadFields(it)

                // Added after the form fields; the LinkedHashMap keeps insertion order, so the
                // file is the last entry.
                parts["file"] = RequestBody.create(MediaType.parse("text/plain"), file!!)

                apiService
                    .sendParts(parts, it.url)
                    .subscribeOn(Schedulers.io())
                    .map { response ->
                        // Turn unsuccessful responses into errors so they can be retried
                        if (!response.isSuccessful) throw HttpException(response)
                        response
                    }
                    .retryWhenError(5, 2, true)
            }
            .observeOn(rxJavaUtils.uiScheduler)
            .subscribe(
                {
                    // Runs on both success and final error, so the cached zip is removed either
                    // way.
                    deleteCachedZip(context, key)
                },
                {
                    deleteCachedZip(context, key)
                }
            )
        disposable.add(sendVideoDisposable)
    }

    private fun deleteCachedZip(
        context: Context,
        fileName: String
    ) {
        val cacheDir: File = context.cacheDir
        // The key with .zip appended, in the app's cache directory; a missing file is left alone.
        val file = File(cacheDir, "$fileName.zip")
        if (file.exists()) {
            file.delete()
        }
    }

    private fun buildUploadFields(urlModel: PresignedUrlModel): LinkedHashMap<String, RequestBody> =
        linkedMapOf<String, RequestBody>().apply {
            this["Content-Type"] = RequestBody.create(MediaType.parse("text/plain"), "application/zip")
            this["key"] = RequestBody.create(MediaType.parse("text/plain"), urlModel.fields.key)
            this["AWSAccessKeyId"] =
                RequestBody.create(MediaType.parse("text/plain"), urlModel.fields.AWSAccessKeyId)
            this["signature"] =
                RequestBody.create(MediaType.parse("text/plain"), urlModel.fields.signature)
            this["policy"] =
                RequestBody.create(MediaType.parse("text/plain"), urlModel.fields.policy)
        }

    override fun getPhotoBytes(key: String): MutableList<ByteArray> =
        backgroundUploadingDataSource.getPhotoBytes(key)

    override fun savePhotos(key: String, photos: File) {
        backgroundUploadingDataSource.savePhotos(key, photos)
    }

    override fun savePhoto(photo: ByteArray, step: String) {
        backgroundUploadingDataSource.savePhoto(photo, step)
    }
}
