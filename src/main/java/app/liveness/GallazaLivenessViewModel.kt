/*
 * A ViewModel that runs a liveness check. startLiveness applies logging settings, the audit trail
 * type and UI customization, and resets the license source. It then subscribes to that source's
 * license stream and to the face-map processor's success, close and result subjects. Each license
 * it receives initializes ZoomSDK, and the completion callback then publishes a result, launches a
 * session or retries up to a limit. Most entry points first load the optional helper class with
 * Class.forName and return quietly if that fails. startLiveness must run first, because the other
 * calls read lateinit fields that it sets.
 */
package app.liveness

import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import android.util.Pair
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.utils.SingleLiveEvent
import app.liveness.sdk.init.FaceMapProcessor
import app.liveness.sdk.init.LivenessSdkInitializer
import app.liveness.sdk.init.SessionStateSource
import app.liveness.model2.LivenessLicense
import app.liveness.state.LivenessSessionNotSuccessfulWithoutRetries
import app.liveness.state.LivenessSessionState
import app.zoom.mapping.ZoomCustomizationFactory
import com.facetec.zoom.sdk.ZoomAuditTrailType
import com.facetec.zoom.sdk.ZoomSDK
import com.facetec.zoom.sdk.ZoomSDKStatus
import com.facetec.zoom.sdk.ZoomSessionActivity
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.idenfyliveness.GallazaLivenessHelper
import com.gallaza.idenfyliveness.Result
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class GallazaLivenessViewModel : ViewModel() {

    /**
     * Set only by startLiveness. If initializeZoomWithLicense or retryStart runs before that,
     * reading this field throws UninitializedPropertyAccessException.
     */
    private lateinit var getZoomLicenseUseCase : SessionStateSource

    private var livenessHelper: GallazaLivenessHelper? = null

    /**
     * The Pair holds an initialized flag and the status text. For example, INITIALIZED posts
     * (true, "INITIALIZED"), and running out of retries posts (false, "").
     */
    val livenessResult = MutableLiveData<Result<Pair<Boolean, String>>>()
    val sessionResponse = MutableLiveData<LivenessSessionState>()
    val zoomError = SingleLiveEvent<Boolean>()
    val zoomSuccess = SingleLiveEvent<Boolean>()

    /**
     * Counts retryStart calls across the ViewModel's life and goes back to zero only when the
     * limit branch runs.
     */
    private var retryCount = 0
    private var loggingEnabled = false
    private var logTag = "gallazaSDKLiveness"

    private val maxRetries  = 5

    private val disposables = CompositeDisposable()
    private val livenessUseCase = LivenessSdkInitializer()

    private var developerToken = ""

    lateinit var handleZoomSDKCallbackUseCase : FaceMapProcessor

    /**
     * Never set back to false, so only the first startLiveness call on an instance configures
     * anything.
     */
    private var configured = false

    /**
     * Builds the helper once at construction. It is null when the optional module class cannot be
     * loaded.
     */
    init {
        livenessHelper = createLivenessHelper()
    }

    /**
     * Moves delivery of the three processor subjects to the main thread, because the plain .value
     * assignments below must happen there.
     */
    private fun observeZoomResults() {
        if (loggingEnabled) {
            Log.d(logTag, "start observing liveliness results")
        }

        disposables.add(
            handleZoomSDKCallbackUseCase.successSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (loggingEnabled) {
                            Log.d(logTag, "zoom success occurred from UseCase")
                        }
                        zoomSuccess.value = it
                    }
                )
        )

        disposables.add(
            handleZoomSDKCallbackUseCase.closeSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (loggingEnabled) {
                            Log.d(logTag, "zoom error occurred from UseCase")
                        }
                        zoomError.value = it
                    }
                )
        )

        disposables.add(
            handleZoomSDKCallbackUseCase.resultSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (loggingEnabled) {
                            Log.d(logTag, "zoom session response from UseCase: $it")
                        }
                        sessionResponse.value = it
                    }
                )
        )
    }

    private fun configureAuditTrail() {
        ZoomSDK.setAuditTrailType(ZoomAuditTrailType.HEIGHT_640)
    }

    override fun onCleared() {
        // Ends every license and processor subscription when the ViewModel is destroyed. A
        // disposed CompositeDisposable also disposes anything added to it later.
        disposables.dispose()
        super.onCleared()
    }

    // The liveness module is optional; returns null when it is not on the classpath
    fun createLivenessHelper(): GallazaLivenessHelper? {
        // Catches Throwable, so a NoClassDefFoundError or a failure in the constructor also gives
        // null.
        try {
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper")
            if (livenessHelper == null) {
                livenessHelper = GallazaLivenessHelper()
            }
            return livenessHelper
        } catch (e: Throwable) {
            return null
        }
    }

    fun preloadZoom(gallazaMainActivity: Activity?) {
        try {
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper")
            // Runs the preload on AsyncTask's background executor. Nothing happens when the
            // activity is null.
            AsyncTask.execute {
                gallazaMainActivity?.let { activity ->
                    ZoomSDK.preload(activity)
                }
            }
        } catch (e: ClassNotFoundException) {
            return
        }
    }

    fun startLiveness(
        activity: Activity?,
        developerToken: String,
        gallazaLivenessUISettings: GallazaLivenessUISettings?,
        gallazaSettings: GallazaSettings,
        sdkLoggingEnabled: Boolean?,
        sdkLogTag: String?,
        zoomLicenseUseCase: SessionStateSource,
        handleZoomSDKCallbackUseCase: FaceMapProcessor
    ) {
        if (configured) return
        configured = true

        this.getZoomLicenseUseCase = zoomLicenseUseCase
        this.handleZoomSDKCallbackUseCase = handleZoomSDKCallbackUseCase

        try {
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper")
            sdkLoggingEnabled?.let {
                loggingEnabled = it
            }
            sdkLogTag?.let {
                logTag = it
            }
            configureAuditTrail()

            this.developerToken = developerToken
            activity?.let {
                ZoomSDK.setCustomization(ZoomCustomizationFactory.createCustomization(it, gallazaLivenessUISettings, gallazaSettings))
            }

            // Clears subscriptions from any earlier setup but keeps the container usable, unlike
            // dispose. The new subscriptions added below must come after this clear or they would
            // be dropped too.
            this.getZoomLicenseUseCase.reset()
            disposables.clear()

            // Starts listening for licenses before the result observers attach. Both subscriptions
            // go into the same container.
            initializeZoomWithLicense(activity)

            observeZoomResults()
        } catch (e: ClassNotFoundException) {
            return
        }
    }

    fun initializeZoomWithLicense(activity: Activity?, withouRetries : Boolean = false) {
        // A null activity returns before any subscription, so no license is ever consumed.
        if (activity == null) return
        try {
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper")
        } catch (e: ClassNotFoundException) {
            return
        }

        // Each license that sessionSubject emits triggers one SDK initialize through
        // LicenseCheckConsumer, which keeps the activity and the retry mode.
        disposables.add(getZoomLicenseUseCase.sessionSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LicenseCheckConsumer(activity, withouRetries)))
    }

    fun retryStart(
        gallazaMainActivity: Activity?,
        developerToken: String,
        withouRetries: Boolean = false
    ) {
        // With maxRetries at 5, calls made while the count is 0 to 4 re-initialize. The call made
        // at count 5 posts failure instead.
        if (retryCount < maxRetries) {
            initializeZoomWithLicense(gallazaMainActivity, withouRetries)
        } else {
            retryCount = 0
            livenessResult.postValue(
                Result.Success(Pair(false, ""))
            )
        }
        // After the limit branch resets the count to 0, this increment leaves it at 1. The next
        // cycle therefore allows four re-initializations before failing again.
        retryCount++
    }

    fun launchZoomSession(activity: FragmentActivity) {
        // A locked-out device or an exceeded grace period reports true on zoomError instead of
        // launching a session.
        if (ZoomSDK.getStatus(activity) == ZoomSDKStatus.DEVICE_LOCKED_OUT
            || ZoomSDK.getStatus(activity) == ZoomSDKStatus.GRACE_PERIOD_EXCEEDED) {
            zoomError.value = true
        } else {
            // The activity must be an GallazaMainActivity, or the cast throws ClassCastException.
            ZoomSessionActivity.createAndLaunchZoomSession(
                activity as GallazaMainActivity,
                handleZoomSDKCallbackUseCase
            )
        }
    }

    /**
     * Unlike launchZoomSession, this skips the status checks. It is reached from the no-retry
     * callback only after the status reads INITIALIZED.
     */
    fun startSession(activity: Activity) {
        try {
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper")
        } catch (e: ClassNotFoundException) {
            return
        }
        ZoomSessionActivity.createAndLaunchZoomSession(
            activity as GallazaMainActivity,
            handleZoomSDKCallbackUseCase
        )
    }

    /**
     * An inner class, so it can reach livenessUseCase, developerToken and retryStart on the
     * enclosing ViewModel.
     */
    private inner class LicenseCheckConsumer(private val activity: Activity, private val withouRetries: Boolean) : Consumer<LivenessLicense> {
        override fun accept(sdkLicense: LivenessLicense) {
            livenessUseCase.initialize(activity, sdkLicense, LicenseInitCallback())
        }

        private inner class LicenseInitCallback : ZoomSDK.InitializeCallback() {
            /**
             * Uses postValue throughout because it works from any thread, unlike the .value
             * assignments used elsewhere.
             */
            override fun onCompletion(success: Boolean) {
                // A failed initialize counts toward the retry limit.
                // The retry keeps the no-retry mode, so a later INITIALIZED starts the session.
                if (!success) {
                    retryStart(activity, developerToken, withouRetries)
                    return
                }

                val zoomSDKStatus = ZoomSDK.getStatus(activity)
                // In no-retry mode, any status other than INITIALIZED posts a not-successful
                // session state instead of calling retryStart.
                if (withouRetries) {
                    if (zoomSDKStatus != ZoomSDKStatus.INITIALIZED) {
                        sessionResponse.postValue(LivenessSessionNotSuccessfulWithoutRetries(false, null, false))
                    } else {
                        startSession(activity)
                    }
                    return
                }

                // In normal mode, a successful initialize only publishes the status. The session
                // itself is launched elsewhere, through launchZoomSession.
                if (zoomSDKStatus == ZoomSDKStatus.INITIALIZED) {
                    livenessResult.postValue(
                        Result.Success(
                            Pair(
                                true,
                                zoomSDKStatus.toString()
                            )
                        )
                    )
                    return
                }

                // An exceeded grace period ends without a retry and publishes false with the
                // status text.
                if (zoomSDKStatus == ZoomSDKStatus.GRACE_PERIOD_EXCEEDED) {
                    livenessResult.postValue(
                        Result.Success(
                            Pair(
                                false,
                                zoomSDKStatus.toString()
                            )
                        )
                    )
                    return
                }

                // Any other status retries with withouRetries at its default of false, so the
                // retry stays in normal mode.
                retryStart(activity, developerToken)
            }
        }
    }
}
