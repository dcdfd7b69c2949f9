package com.gallaza.gallazaSdk.core.ui.view

import com.facetec.zoom.sdk.ZoomSessionResult
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.LivenessCallbacks
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.LivenessIdCheckPresenter
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationStep
import com.gallaza.idenfysdk.core.extensions.livedataextensions.Event
import io.reactivex.disposables.CompositeDisposable

/**
 * Runs the liveness ID check: builds its presenter, whose init starts the check, and takes its
 * callbacks. The loading flag is on while the licence is fetched and while the scan uploads.
 */
open class LivenessBaseActivity : BaseViewModelActivity() {
    internal var livenessPresenter: LivenessIdCheckPresenter? = null
    private val livenessDisposable = CompositeDisposable()

    fun startZoomIdCheckFlow(parentVC: ZoomIdCheckInitializationParentVC) {
        val container = gallazaMainViewModel.diProvider
        val useCases = container.livenessUseCaseProvider
        // This replaces any earlier presenter. Its init starts the check, so building it is the
        // start.
        livenessPresenter = LivenessIdCheckPresenter(
            container.userDetailsHolder.userDetailsService, container.documentInfoFetcher,
            useCases.sessionTokenUseCase, useCases.enrollUserUseCase, useCases.uploadIdScanUseCase,
            livenessDisposable, this, livenessCallbacks,
            useCases.resultMapper, useCases.errorMapper, useCases.zoomInitializer, parentVC
        )
    }

    /**
     * The session screen closed before a scan was accepted, so the check ends here.
     */
    fun handleZoomSessionResult(result: ZoomSessionResult?, parentVC: ZoomIdCheckInitializationParentVC) {
        // result and parentVC are not read. Every session result ends the check the same way.
        endCheck()
    }

    private fun endCheck() {
        // The presenter is dropped first, so a finished check holds none. postValue lets this run
        // off the main thread.
        livenessPresenter = null
        gallazaMainViewModel.loadingLiveData.postValue(false)
        gallazaMainViewModel.livenessEventLiveData.postValue(Event(ZoomIdCheckInitializationStep.Finished))
    }

    // Not the activity itself: LivenessCallbacks.onStart would override Activity.onStart
    private val livenessCallbacks = object : LivenessCallbacks {
        override fun onCancel() {
            gallazaMainViewModel.loadingLiveData.postValue(true)
        }

        override fun onSuccess() {
            gallazaMainViewModel.loadingLiveData.postValue(true)
        }

        // onStart ends the check like onError and onFinish do, but with no redirect and no
        // navigation.
        override fun onStart() {
            endCheck()
        }

        override fun onError(t: Throwable) {
            // endCheck runs first, so the presenter is already dropped when the redirector handles
            // the error.
            endCheck()
            gallazaMainViewModel.diProvider.identifierRedirector.handleError(t)
        }

        override fun onFinish() {
            endCheck()
            gallazaMainViewModel.navigateToNextScreen()
        }
    }

    override fun onDestroy() {
        // clear disposes the liveness subscriptions but leaves the container usable.
        livenessDisposable.clear()
        super.onDestroy()
    }
}
