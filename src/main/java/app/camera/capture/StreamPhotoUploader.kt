/*
 * Sends a base64 photo for one step straight to the API as a StreamPost that carries the settings
 * token, implementing UploadResultCallback. The result is reported to onPhotoUploaded on the UI
 * scheduler under the hash of the base64 string, and errors go to the error handler. The
 * subscription is held by the library-lifecycle composite, not by anything the caller owns.
 */
package app.camera.capture

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identification.details.IdentificationUserDetails
import app.identification.flow.DocumentView
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.StreamPost
import io.reactivex.disposables.CompositeDisposable

class StreamPhotoUploader(private val apiService: ApiService, private val libraryLifecycleDisposable: CompositeDisposable,
                          private val handleErrorUseCase: IdentifierRedirector,
                          val storeIdentificationSessionData: DocumentView,
                          private val userDetailsService: IdentificationUserDetails,
                          private val rxJavaUtils: RxJavaUtils
) : UploadResultCallback {

    override fun onResult(stepList: List<String>, base64: String, step: String, isFileUpload:Boolean) {
        // The key is registered before the request starts, and onPhotoUploaded later receives the
        // same key for this photo.
        val hashCode = base64.hashCode()
        storeIdentificationSessionData.registerUpload(hashCode)

        val streamPost = StreamPost(userDetailsService.gallazaSettings.token, base64, step)

        // The two branches differ only in endpoint: uploadFile for file uploads and uploadStream
        // otherwise. Neither has a further fallback, so every failure ends at handleError.
        if(isFileUpload){
            val uploadFile = apiService.uploadFile(streamPost)
                .retryWhenError(5, 2L, false)
                .subscribeOn(rxJavaUtils.getIoScheduler())
                .observeOn(rxJavaUtils.getUiScheduler())
                .subscribe({
                    storeIdentificationSessionData.onPhotoUploaded(it, stepList, hashCode, step)
                }, { throwable ->
                    handleErrorUseCase.handleError(throwable)
                })
            // Because libraryLifecycleDisposable holds the subscription, the caller cannot cancel
            // this upload. It stops only when that composite is disposed.
            libraryLifecycleDisposable.add(uploadFile)
        }else{
            val uploadStream = apiService.uploadStream(streamPost)
                .retryWhenError(5, 2L, false)
                .subscribeOn(rxJavaUtils.getIoScheduler())
                .observeOn(rxJavaUtils.getUiScheduler())
                .subscribe({
                    storeIdentificationSessionData.onPhotoUploaded(it, stepList, hashCode, step)
                }, { throwable ->
                    handleErrorUseCase.handleError(throwable)
                })
            libraryLifecycleDisposable.add(uploadStream)
        }
    }
}
