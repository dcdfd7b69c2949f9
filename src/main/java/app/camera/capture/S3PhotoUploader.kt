/*
 * Uploads one photo to a presigned URL once the session has started, and hands the photo to an
 * UploadResultCallback if any step fails. The chain waits for the session-started stream, fetches
 * a presigned model from one of two endpoints and builds form parts from it with the image file
 * attached. It then posts those parts and reports the response on the UI scheduler. The response
 * is keyed by a hash of the base64 string, which is registered before anything runs.
 */
package app.camera.capture

import app.api.ApiService
import app.core.utils.PresignedUrlModelFormatter
import app.core.utils.RxJavaUtils
import app.camera.utils.RetryableSingleUtils
import app.identification.flow.DocumentView
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.PresignedUrlModel
import com.gallaza.idenfysdk.core.networking.models.requestBodies.S3RequestData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import java.io.File

class S3PhotoUploader (val apiService: ApiService, private val uploadPhotoToLegacyUseCase: UploadResultCallback,
                       private val presignedUrlModelFormatter: PresignedUrlModelFormatter,
                       val storeIdentificationSessionData: DocumentView,
                       private val rxJavaUtils: RxJavaUtils
) : UploadScheduler {

    override fun startUpload(compositeDisposable: CompositeDisposable, s3RequestData: S3RequestData,
                             image: File, base64: String, stepList: List<String>, isFileUpload:Boolean) {
        // This hash is the key for this upload. It is registered up front and passed back with the
        // uploaded response.
        val hashCode = base64.hashCode()
        storeIdentificationSessionData.registerUpload(hashCode)

        // Waits until the session-started stream emits true; false values are dropped, so the
        // presigned URL is only requested once the session has started.
        val disposable = storeIdentificationSessionData.isSessionStartedStream()
            .subscribeOn(rxJavaUtils.getIoScheduler())
            .filter(IdentityBooleanPredicate)
            .flatMapSingle{
                // Each true emission from the session stream starts its own URL request and
                // upload, so a stream that emits true twice uploads twice. isFileUpload chooses
                // between the upload-URL and stream-URL endpoints.
                if(isFileUpload){
                    apiService.getUploadUrl(s3RequestData).subscribeOn(rxJavaUtils.getIoScheduler()).retryWhenError(5, 2L, false)
                }else{
                    apiService.getStreamUrl(s3RequestData).subscribeOn(rxJavaUtils.getIoScheduler()).retryWhenError(5, 2L, false)
                }
            }
            .flatMapSingle{ presignedUrlModel: PresignedUrlModel ->
                val partMap = presignedUrlModelFormatter.buildFormParts(presignedUrlModel)
                partMap!!["file"] = RequestBody.create(MediaType.parse("image/*"), image)

                // Mapping through ResponseSuccessCheck inside the retried Single turns a non-2xx
                // reply into an error, so an HTTP failure is treated the same way as a network
                // failure.
                RetryableSingleUtils.retry(apiService.sendPartsConnectionClose(partMap, presignedUrlModel.url).subscribeOn(rxJavaUtils.getIoScheduler())
                    .map(ResponseSuccessCheck), 5, 1L, true, rxJavaUtils.getIoScheduler())
            }
            .observeOn(rxJavaUtils.getUiScheduler())
            .subscribe({ response ->
                storeIdentificationSessionData.onPhotoUploaded(response, stepList, hashCode, s3RequestData.step)
            }, {
                // Any error in the chain ends the subscription and hands the same base64, step and
                // flag to the fallback callback. This covers a failed URL request, a null part map
                // and a non-2xx post.
                uploadPhotoToLegacyUseCase.onResult(stepList, base64, s3RequestData.step, isFileUpload)
            })

        // Disposing the caller's composite stops both the wait on the session stream and any
        // request in flight.
        compositeDisposable.add(disposable)
    }

    companion object {
        private object IdentityBooleanPredicate : Predicate<Boolean> {
            override fun test(t: Boolean): Boolean {
                return t
            }
        }

        /**
         * Passes successful responses through and fails with [HttpException] otherwise.
         */
        private object ResponseSuccessCheck : Function<Response<ResponseBody>, Response<ResponseBody>> {
            /**
             * raw().isSuccessful is true only for codes 200 to 299. A 403, for example, throws
             * HttpException, which ends in the fallback in startUpload.
             */
            override fun apply(responseBodyResponse: Response<ResponseBody>): Response<ResponseBody> {
                val response = responseBodyResponse.raw()
                if (response.isSuccessful) {
                    return responseBodyResponse
                } else {
                    throw HttpException(responseBodyResponse)
                }
            }
        }
    }
}
