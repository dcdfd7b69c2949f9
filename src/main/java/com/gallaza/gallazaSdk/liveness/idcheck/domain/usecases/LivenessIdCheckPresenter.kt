/*
 * Drives the liveness-plus-ID-check flow. On creation it checks the Zoom SDK status, then loads
 * and stores a license, initializes the SDK, fetches a session token and launches a Zoom session
 * with itself as both face map and ID scan processor. When a face map arrives it starts the
 * enrollment upload and lets Zoom move on to the passport or ID card scan at once. A valid ID scan
 * waits until the status subject reports FINISHED, then it is uploaded with the stored session
 * result. Subscriptions share one CompositeDisposable, work runs on the io scheduler, results
 * arrive on the ui scheduler, and outcomes go to the LivenessCallbacks delegate.
 */
package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases

import android.content.Context
import app.core.utils.RxJavaUtils
import app.identification.details.IdentificationUserDetails
import app.liveness.sdk.init.LivenessSdkInitializer
import app.liveness.sdk.init.ZoomLicenseGetter
import app.liveness.sdk.init.ZoomLicenseSetter
import app.liveness.session.token.LivenessSessionToken
import app.liveness.model2.LivenessLicense
import com.facetec.zoom.sdk.ZoomFaceMapProcessor
import com.facetec.zoom.sdk.ZoomFaceMapResultCallback
import com.facetec.zoom.sdk.ZoomIDScanMetrics
import com.facetec.zoom.sdk.ZoomIDScanNextStep
import com.facetec.zoom.sdk.ZoomIDScanProcessor
import com.facetec.zoom.sdk.ZoomIDScanResult
import com.facetec.zoom.sdk.ZoomIDScanResultCallback
import com.facetec.zoom.sdk.ZoomIDScanStatus
import com.facetec.zoom.sdk.ZoomSDK
import com.facetec.zoom.sdk.ZoomSDKStatus
import com.facetec.zoom.sdk.ZoomSessionActivity
import com.facetec.zoom.sdk.ZoomSessionResult
import com.facetec.zoom.sdk.ZoomSessionStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject
import okhttp3.ResponseBody

internal class LivenessIdCheckPresenter(
    private val identificationUserDetailsService: IdentificationUserDetails,
    private val rxJavaUtils: RxJavaUtils,
    private val getLivenessSessionTokenResponseUseCase: GetLivenessSessionTokenResponseUseCase,
    private val enrollUserUseCase: EnrollUserUseCase,
    private val verifyIdLivenessUseCase: UploadZoomIdScanUseCase,
    private val compositeDisposable: CompositeDisposable, private val activityContext: Context,
    private val processingDelegate: LivenessCallbacks,
    private val getZoomLicenseUseCaseWithoutStream: ZoomLicenseGetter,
    private val setZoomLicenseUseCaseWithoutStream: ZoomLicenseSetter,
    private val zoomSDKInitializationUseCase: LivenessSdkInitializer,
    private val zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC
) : LivenessUseCase(), ZoomFaceMapProcessor, ZoomIDScanProcessor {

    /**
     * Set to true only after an ID scan upload has been queued; callers read it through
     * getZoomInProgress.
     */
    private var zoomInProgress = false

    /**
     * Set from the face map callback, even for unsuccessful sessions. The ID scan upload later
     * reads it with !!, so it must be set before that upload runs.
     */
    private var zoomSessionResult: ZoomSessionResult? = null

    /**
     * BehaviorSubject replays its latest value, so a subscriber that arrives after FINISHED still
     * receives FINISHED.
     */
    private val statusSubject: BehaviorSubject<LivenessIdCheckStatus> =
        BehaviorSubject.createDefault(LivenessIdCheckStatus.NOT_STARTED)

    private object FinishedStatusPredicate : Predicate<LivenessIdCheckStatus> {
        override fun test(status: LivenessIdCheckStatus): Boolean {
            return status == LivenessIdCheckStatus.FINISHED
        }
    }

    /**
     * reset runs before any subscription is made. With a locked-out or grace-period-exceeded SDK,
     * no license is loaded and only onStart is reported.
     */
    init {
        reset()
        if (ZoomSDK.getStatus(activityContext) != ZoomSDKStatus.DEVICE_LOCKED_OUT &&
            ZoomSDK.getStatus(activityContext) != ZoomSDKStatus.GRACE_PERIOD_EXCEEDED
        ) {
            initializeZoom(activityContext, identificationUserDetailsService.gallazaSettings)
        } else {
            processingDelegate.onStart()
        }
    }

    /**
     * Clearing disposes any pending work, and the status goes back to NOT_STARTED.
     */
    private fun reset() {
        compositeDisposable.clear()
        statusSubject.onNext(LivenessIdCheckStatus.NOT_STARTED)
    }

    /**
     * The stored license is set by the setter in doOnSuccess before the subscriber initializes the
     * SDK with it. Errors from the license fetch go to onError.
     */
    private fun initializeZoom(context: Context, settings: GallazaSettings) {
        val disposable = getZoomLicenseUseCaseWithoutStream.getLicense()
            .subscribeOn(rxJavaUtils.ioScheduler)
            .observeOn(rxJavaUtils.uiScheduler)
            .doOnSubscribe {
                // Runs on subscription, before the license request, and reports onCancel to the
                // delegate.
                ZoomSDK.preload(context)
                processingDelegate.onCancel()
            }
            .doOnSuccess { license: LivenessLicense ->
                setZoomLicenseUseCaseWithoutStream.setLicense(
                    license
                )
            }
            .subscribe(
                { licenseString: LivenessLicense ->
                    zoomSDKInitializationUseCase.initializeWithSettings(
                        context,
                        settings,
                        licenseString,
                        ZoomInitializeCallback()
                    )
                },
                { throwable: Throwable -> processingDelegate.onError(throwable) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Step after a successful SDK init: the token comes from the io thread and the session is
     * launched on the ui thread.
     */
    private fun requestSessionToken() {
        val disposable = getLivenessSessionTokenResponseUseCase.fetchSessionToken(
            identificationUserDetailsService.getToken()
        )
            .subscribeOn(rxJavaUtils.ioScheduler)
            .observeOn(rxJavaUtils.uiScheduler)
            .subscribe(
                { zoomSessionToken: LivenessSessionToken ->
                    launchZoomSession(zoomSessionToken)
                },
                { throwable: Throwable -> processingDelegate.onError(throwable) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Passes this presenter as both the face map processor and the ID scan processor.
     */
    private fun launchZoomSession(sessionToken: LivenessSessionToken) {
        ZoomSessionActivity.createAndLaunchZoomSession(
            activityContext, this, this,
            sessionToken.sessionToken
        )
    }

    override fun processZoomSessionResultWhileZoomWaits(
        zoomSessionResult: ZoomSessionResult,
        zoomFaceMapResultCallback: ZoomFaceMapResultCallback
    ) {
        this.zoomSessionResult = zoomSessionResult
        // Enums are singletons, so the identity check behaves like equality. Any status other than
        // success cancels the flow without uploading.
        if (zoomSessionResult.getStatus() !== ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            zoomFaceMapResultCallback.cancel()
            return
        }
        // Status becomes STARTED on subscription and FINISHED when the upload succeeds. A failed
        // upload goes to onError and never emits FINISHED.
        val disposable =
            enrollUserUseCase.uploadFaceMap(identificationUserDetailsService.getToken(), zoomSessionResult)
                .subscribeOn(rxJavaUtils.ioScheduler)
                .observeOn(rxJavaUtils.uiScheduler)
                .doOnSubscribe { disposable: Disposable? ->
                    statusSubject.onNext(
                        LivenessIdCheckStatus.STARTED
                    )
                }
                .subscribe(
                    { response: ResponseBody? -> statusSubject.onNext(LivenessIdCheckStatus.FINISHED) },
                    { throwable: Throwable -> processingDelegate.onError(throwable) }
                )
        compositeDisposable.add(disposable)
        // The callback succeeds right away without waiting for the upload. The user's document
        // type decides whether the passport or the ID card scan comes next.
        if (identificationUserDetailsService.documentType === DocumentTypeEnum.PASSPORT) {
            zoomFaceMapResultCallback.succeed(ZoomIDScanNextStep.SELECT_PASSPORT)
        } else {
            zoomFaceMapResultCallback.succeed(ZoomIDScanNextStep.SELECT_ID_CARD)
        }
    }

    /**
     * Cancels unless the scan succeeded and carries both metrics and the scan itself.
     */
    override fun processZoomIDScanResultWhileZoomWaits(
        zoomIDScanResult: ZoomIDScanResult,
        zoomIDScanResultCallback: ZoomIDScanResultCallback
    ) {
        if (zoomIDScanResult.getZoomIDScanStatus() !== ZoomIDScanStatus.SUCCESS) {
            zoomIDScanResultCallback.cancel()
            return
        }
        if (zoomIDScanResult.getIDScanMetrics() == null) {
            zoomIDScanResultCallback.cancel()
            return
        }
        val idScanMetrics: ZoomIDScanMetrics = zoomIDScanResult.getIDScanMetrics()!!
        if (idScanMetrics.getIDScan() == null) {
            zoomIDScanResultCallback.cancel()
            return
        }
        // The ID scan is uploaded only once the face map enrollment has finished
        val disposable = statusSubject.subscribeOn(rxJavaUtils.ioScheduler)
            .filter(FinishedStatusPredicate)
            .flatMapSingle {
                // Every FINISHED value that passes the filter starts one upload. It uses the
                // session result stored by the face map step.
                verifyIdLivenessUseCase.upload(
                    identificationUserDetailsService.getToken(),
                    zoomIDScanResult,
                    zoomSessionResult!!
                )
                    .subscribeOn(rxJavaUtils.ioScheduler)
            }
            .observeOn(rxJavaUtils.uiScheduler)
            .subscribe(
                { s: ResponseBody? -> processingDelegate.onFinish() },
                { throwable: Throwable -> processingDelegate.onError(throwable) }
            )
        compositeDisposable.add(disposable)
        // These run right after the subscription is made, before the upload has finished; onFinish
        // follows only when the upload succeeds.
        setZoomInProgress(true)
        processingDelegate.onSuccess()
        // The ID scan callback is cancelled even on this path; the result is reported through the
        // delegate instead.
        zoomIDScanResultCallback.cancel()
    }

    override fun getZoomInProgress(): Boolean {
        return zoomInProgress
    }

    override fun setZoomInProgress(value: Boolean) {
        zoomInProgress = value
    }

    /**
     * Inner class so it can reach the presenter's delegate and requestSessionToken. Failure
     * reports onStart, as the locked-out case in init does.
     */
    internal inner class ZoomInitializeCallback : ZoomSDK.InitializeCallback() {
        override fun onCompletion(success: Boolean) {
            if (success) {
                requestSessionToken()
            } else {
                processingDelegate.onStart()
            }
        }
    }

    /**
     * Returns the subject itself, not a read-only view, so holders can both observe and push
     * statuses.
     */
    fun getStatusSubject(): BehaviorSubject<LivenessIdCheckStatus> {
        return statusSubject
    }

    override fun getZoomIdCheckInitializationParentVC(): ZoomIdCheckInitializationParentVC {
        return zoomIdCheckInitializationParentVC
    }
}
