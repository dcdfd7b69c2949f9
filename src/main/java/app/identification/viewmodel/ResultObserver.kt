/*
 * Subscribes to camera session image results and ignores every event, errors included, so it
 * serves only as a disposable subscription.
 */
package app.identification.viewmodel

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import io.reactivex.observers.DisposableObserver

class ResultObserver : DisposableObserver<CameraSessionImageResult>() {

    override fun onComplete() {

    }

    override fun onNext(data: CameraSessionImageResult) {

    }

    override fun onError(e: Throwable) {

    }
}
