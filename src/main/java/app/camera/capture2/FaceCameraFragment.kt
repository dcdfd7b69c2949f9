/*
 * Runs the face-capture step of a session on CameraX or, as a fallback, on the Fotoapparat
 * library, and hands the captured face photo to a shared view model. Control starts in
 * onRequestPermissionsResult or onResume: initCamera defers bindCameraX onto the preview view, and
 * any CameraX bind or capture failure goes to handleCameraXFailure, which turns CameraX off in the
 * controller, tears down the preview and builds Fotoapparat. Photos from either library meet in
 * onFacePhotoCaptured, which either crops the photo at once or first runs a liveness session and
 * crops only after it succeeds. LiveData observers on the main view model drive recording,
 * instructions and liveness results, and every crop reads cameraPreviewSize, so that field must be
 * set before a photo arrives.
 */
package app.camera.capture2

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.Camera
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraLibraryEnum
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.domain.CameraSessionListener
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType
import com.gallaza.idenfyliveness.Result
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper
import com.gallaza.idenfysdk.core.extensions.livedataextensions.observeOnce
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import com.gallazaSdk.R
import app.camera.config.BitmapScaler
import app.camera.config.CameraUseCaseFactory
import app.camera.config.FaceImageAnalyser
import app.camera.config.FotoapparatBuilderFactory
import app.liveness.GallazaLivenessViewModel
import app.camera.instructions.InstructionsController
import io.fotoapparat.Fotoapparat
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.view.CameraView
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import ui.camera.BaseCameraFragment

/**
 * The lateinit views are never assigned in this class, so whatever sets them must do so before the
 * visibility, instruction or mask methods read them; an early read throws
 * UninitializedPropertyAccessException.
 */
open class FaceCameraFragment : BaseCameraFragment() {
    protected lateinit var imageView: ImageView
    protected lateinit var backImageDefault: ImageView
    protected lateinit var backTextViewDefault: TextView
    protected lateinit var livenessPreviewMask: View
    protected lateinit var instructionLivenessPreviewMask: View

    // ------------------------
    // Camera references
    internal var viewFinder: PreviewView? = null
    internal var preview: Preview? = null
    internal var camera: Camera? = null
    internal var imageAnalysis: ImageAnalysis? = null
    internal var imageCapture: ImageCapture? = null
    /**
     * Measured size of whichever preview is in use: bindCameraX sets it from the PreviewView and
     * the Fotoapparat frame listener sets it from the CameraView.
     */
    internal lateinit var cameraPreviewSize: CameraViewSize

    // ------------------------
    // UI elements
    internal var cameraView: CameraView? = null
    protected var overlayView: View? = null
    protected var errorText: TextView? = null

    // ------------------------
    // State
    internal var fotoapparat: Fotoapparat? = null
    /**
     * ImageCapture callbacks run on this thread, so onImageSaved arrives off the main thread.
     */
    private var cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    internal lateinit var customFaceImageAnalyser: FaceImageAnalyser
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and
     * restartFrameCapture clears every pending message on it.
     */
    internal val mainHandler = Handler()
    internal val delayHandler = Handler()
    internal lateinit var frameProcessor: BitmapScaler
    protected var processingEnabled = false
    internal lateinit var livenessesViewModel: GallazaLivenessViewModel
    protected lateinit var instructionView: InstructionsController
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to the activity, so each fragment of that activity gets the same
        // instance, and liveness state outlives this fragment's view; activity!! throws if the
        // fragment is not attached.
        livenessesViewModel = ViewModelProviders.of(activity!!).get(GallazaLivenessViewModel::class.java)
        LoggingHelper.LogLifecycleInfo("onFaceSessionOnCreate")
    }

    // ------------------------------------------------------------
    // Image visibility and margins
    // ------------------------------------------------------------
    protected fun observeImageVisibility() {
        gallazaMainViewModel.getImageVisibilityLiveData()
            .observe(viewLifecycleOwner, Observer { isVisible ->
                if (isVisible != null) {
                    // Null emissions are ignored, and false uses INVISIBLE, so the image keeps its
                    // layout space while hidden.
                    imageView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
                }
            })
    }

    protected fun applyImageMargins(width: Float) {
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams
        val parentWidth = (imageView.parent as ConstraintLayout).width
        val parentHeight = (imageView.parent as ConstraintLayout).height

        params.setMargins(
            parentWidth,
            parentHeight,
            parentWidth,
            parentHeight
        )

        imageView.layoutParams = params
    }

    // ------------------------------------------------------------
    // Error handling
    // ------------------------------------------------------------
    private val cameraErrorListener: (CameraException) -> Unit = { error: CameraException ->
        if (gallazaMainViewModel.canRetryFace()) {
            // Fotoapparat reports camera errors here: while the view model still allows a retry,
            // the error only sets the retry flag; otherwise the restart dialog is shown, and the
            // safe cast skips it silently if the activity is of another type.
            gallazaMainViewModel.setRetryingFace(true)
        } else {
            (activity as? GallazaMainActivity)?.showRestartDialog()
        }
    }

    // ------------------------------------------------------------
    // Permissions callback
    // ------------------------------------------------------------
    @SuppressLint("LongLogTag")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val result = permissionsDelegateUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)

        handlePermissionResult(result, object : CameraSessionListener {
            override fun onReady() {
                (activity as GallazaMainActivity).setSuppressNavigation(false)
                // initCamera acts only when CameraX is enabled, and startFotoapparatDelayed skips
                // its start calls while fotoapparat is null, as it is on the CameraX path, but
                // still calls startRecordingIfRequired.
                initCamera()
                startFotoapparatDelayed()
            }
        })
    }

    // ------------------------------------------------------------
    // Recording logic
    // ------------------------------------------------------------
    protected fun observeRecordingStates() {
        // Both the instructions signal and the camera-photo signal start recording, and only a
        // true value acts, so false or null emissions change nothing.
        gallazaMainViewModel.getFaceInstructionsLiveData()
            .observe(viewLifecycleOwner, Observer { isLoading ->
                if (isLoading != null && isLoading) {
                    startRecordingIfRequired()
                    instructionView.showInstructions()
                }
            })

        gallazaMainViewModel.cameraPhotoLiveData
            .observe(viewLifecycleOwner, Observer { shouldCapture ->
                if (shouldCapture != null && shouldCapture) {
                    startRecordingIfRequired()
                    instructionView.hideInstructions()
                }
            })

        gallazaMainViewModel.getInstructionsHiddenLiveData()
            .observe(viewLifecycleOwner, Observer { shouldCapture ->
                if (shouldCapture != null && shouldCapture) {
                    instructionView.hideInstructions()
                }
            })
    }

    private fun startRecordingIfRequired() {
        // Without camera permission, nothing is recorded or captured.
        if (!permissionsDelegateUtil.hasCameraPermission()) return

        // partnerInfo!! throws if partner info has not been loaded; both posts go to mainHandler,
        // so recording starts before FrameCaptureTask runs, and restartFrameCapture can cancel
        // both while they are still pending.
        if (gallazaMainViewModel.partnerInfo!!.recordIdentification) {
            mainHandler.post { gallazaMainViewModel.startRecording() }
            mainHandler.post(FrameCaptureTask(this))
        }
    }

    // ------------------------------------------------------------
    // Camera photo taking
    // ------------------------------------------------------------
    private fun takePhotoByType(type: CameraXPhotoTakingType) {
        // WITH_FRAMES only registers a listener, so the photo comes later from the analyser, while
        // WITH_PICTURE takes a single still now and any other type does nothing.
        when (type) {
            CameraXPhotoTakingType.WITH_FRAMES -> {
                customFaceImageAnalyser.setBitmapListener { bitmap, rotation ->
                    onFacePhotoCaptured(BitmapPhoto(bitmap, rotation), CameraLibraryEnum.CAMERAX)
                }
            }

            CameraXPhotoTakingType.WITH_PICTURE -> {
                gallazaMainViewModel.showFaceCameraPreview()
                // Every capture writes to the same cache file, so only the latest face picture
                // stays on disk.
                val file = File(requireContext().cacheDir, "face.jpg")

                val options = ImageCapture.OutputFileOptions.Builder(file).build()

                imageCapture?.takePicture(
                    options,
                    cameraExecutor,
                    object : ImageCapture.OnImageSavedCallback {
                        override fun onError(exception: ImageCaptureException) {
                            // A failed CameraX capture also falls back to Fotoapparat, on the UI
                            // thread as onFacePhotoCaptured does; ProcessCameraProvider.getInstance
                            // returns the process-wide provider, so get() reaches the same bound
                            // use cases.
                            activity?.runOnUiThread {
                                handleCameraXFailure(ProcessCameraProvider.getInstance(requireContext()).get())
                            }
                        }

                        override fun onImageSaved(outputFile: ImageCapture.OutputFileResults) {
                            // The saved JPEG is decoded in full and given a fixed rotation of 270
                            // whatever the display rotation; onFacePhotoCaptured moves the work to
                            // the UI thread, because this callback runs on cameraExecutor.
                            onFacePhotoCaptured(
                                BitmapPhoto(
                                    BitmapFactory.decodeFile(file.absolutePath),
                                    270
                                ),
                                CameraLibraryEnum.CAMERAX
                            )
                        }
                    })
            }

            else -> {
            }
        }
    }

    /**
     * Photos from both libraries pass through here, and the work is always re-posted to the UI
     * thread.
     */
    internal fun onFacePhotoCaptured(bitmapPhoto: BitmapPhoto, cameraLibraryEnum: CameraLibraryEnum) {
        activity?.runOnUiThread {
            // A photo is dropped when the fragment is detached, when cameraView is null (even on
            // the CameraX path), or when no document type is set.
            if (activity == null || cameraView == null || gallazaMainViewModel.currentDocumentType == null) return@runOnUiThread

            // Photo, preview size and library are stored before any branch, so both the liveness
            // path and the plain crop path find them in the view model.
            gallazaMainViewModel.setFacePhoto(bitmapPhoto)
            gallazaMainViewModel.setCameraViewSize(cameraPreviewSize)
            gallazaMainViewModel.setCameraLibrary(cameraLibraryEnum)

            // After recreation, only the liveness result is observed again: no new session starts
            // and no crop is made.
            if (gallazaMainViewModel.recreatedFlag) {
                observeLivenessResult()
                return@runOnUiThread
            }

            // With zoomLiveliness set, the photo is stored above and the liveness check starts;
            // without the liveness module the session ends with a liveness-module error.
            if (gallazaMainViewModel.partnerInfo != null &&
                gallazaMainViewModel.partnerInfo!!.zoomLiveliness
            ) {
                if (livenessesViewModel.createLivenessHelper() != null) {
                    // The pair is kept so that observeZoomOutcome can crop this same photo once
                    // the session reports success.
                    livenessPhoto = bitmapPhoto to cameraLibraryEnum
                    val settings = gallazaMainViewModel.gallazaSettings
                    livenessesViewModel.startLiveness(
                        activity, settings.token, settings.gallazaUISettings.gallazaLivenessUISettings, settings,
                        settings.sdkLogging == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL,
                        GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging,
                        gallazaMainViewModel.diProvider.zoomConfigLoader, gallazaMainViewModel.diProvider.zoomCheckSetup
                    )
                    // Both observers are added after startLiveness, and the guard in
                    // observeZoomOutcome stops a second capture from adding duplicate outcome
                    // observers.
                    observeLivenessResult()
                    observeZoomOutcome()
                    return@runOnUiThread
                }
                gallazaMainViewModel.showError(
                    GallazaError(
                        GallazaErrorResponse(
                            ErrorsHelper.LIVENESS_SDK_NOT_INTEGRATED,
                            "Liveness SDK module not integrated in the app module. Check documentation for integrating liveness SDK"
                        ),
                        true,
                        1200
                    )
                )
                return@runOnUiThread
            }

            // The face bitmap is cropped against cameraPreviewSize, which bindCameraX records from
            // the PreviewView's measured width and height, and a Fotoapparat photo from its
            // CameraView's.
            gallazaMainViewModel.takePhoto(
                bitmapPhoto,
                cameraPreviewSize,
                PhotoToCroppingType.FACE,
                false,
                cameraLibraryEnum = cameraLibraryEnum
            )

            gallazaMainViewModel.setFaceStepVisible(true)
        }
    }

    // ------------------------------------------------------------
    // Frame processing
    // ------------------------------------------------------------
    private fun startFrameProcessing() {
        // With no Fotoapparat instance, no listener is set, so no Fotoapparat photo can arrive.
        if (fotoapparat == null) return

        frameProcessor.setBitmapListener { bitmap, rotation, _ ->
            // The photo is cropped against the Fotoapparat view it was shown in, as
            // FotoCaptureCallback does
            cameraView?.let { cameraPreviewSize = CameraViewSize(it.width, it.height) }
            onFacePhotoCaptured(BitmapPhoto(bitmap, rotation), CameraLibraryEnum.FOTOAPPARAT)
        }
    }

    // ------------------------------------------------------------
    // CameraX logic
    // ------------------------------------------------------------
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun bindCameraX() {
        // The aspect ratio comes from the full display metrics, while cameraPreviewSize comes from
        // the view's own size, so crops follow the view even when it does not fill the screen.
        val outMetrics = DisplayMetrics()
        // viewFinder!! throws if handleCameraXFailure has already nulled it; initCamera posts this
        // method only when the view was present.
        viewFinder!!.display.getMetrics(outMetrics)

        val aspectRatio = cameraController.getAspectRatioType(
            outMetrics.widthPixels,
            outMetrics.heightPixels
        )

        val rotation = viewFinder!!.display.rotation
        // The size is read synchronously, before the provider future completes, so it is the
        // view's size when the posted call runs.
        cameraPreviewSize = CameraViewSize(viewFinder!!.width, viewFinder!!.height)

        // A portrait target, 1080 wide by 1920 high, used for analysis and capture; the preview
        // uses the aspect ratio instead.
        val targetSize = Size(1080, 1920)
        val cameraSelector = CameraUseCaseFactory.createFrontSelector()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener(
            Runnable {
                // The listener runs on the main executor, so binding and the fallback in the catch
                // block both happen on the UI thread.
                val cameraProvider = cameraProviderFuture.get()

                try {
                    // Clears use cases bound earlier, including those from a previous bind, before
                    // new ones are attached to this view's lifecycle.
                    cameraProvider.unbindAll()

                    // WITH_FRAMES binds preview plus analysis so frames come from
                    // customFaceImageAnalyser; any other type binds only ImageCapture and draws no
                    // preview surface.
                    if (cameraController.getTakingType() == CameraXPhotoTakingType.WITH_FRAMES) {
                        val previewUseCase = Preview.Builder()
                            .setTargetAspectRatio(aspectRatio)
                            .setTargetRotation(rotation)
                            .build()
                        val analysisUseCase = ImageAnalysis.Builder()
                            .setTargetResolution(targetSize)
                            .setTargetRotation(rotation)
                            .build()
                        // Frames are analysed on the controller's executor, which initCamera
                        // replaces on every call and updatePermissionsState shuts down.
                        analysisUseCase.setAnalyzer(
                            cameraController.getExecutor()!!,
                            customFaceImageAnalyser
                        )

                        preview = previewUseCase
                        imageAnalysis = analysisUseCase
                        camera = cameraProvider.bindToLifecycle(
                            viewLifecycleOwner,
                            cameraSelector,
                            previewUseCase,
                            analysisUseCase
                        )

                        // The surface provider is attached after binding, and the preview draws
                        // once it has a surface.
                        previewUseCase.setSurfaceProvider(viewFinder!!.surfaceProvider)
                    } else {
                        val captureUseCase = ImageCapture.Builder()
                            .setTargetResolution(targetSize)
                            .setTargetRotation(rotation)
                            .build()

                        // imageCapture is assigned only on this path, so on the frames path a
                        // WITH_PICTURE request finds it null and the safe call skips takePicture.
                        imageCapture = captureUseCase
                        camera = cameraProvider.bindToLifecycle(
                            viewLifecycleOwner,
                            cameraSelector,
                            captureUseCase
                        )
                    }

                    // Recording starts once a use case is bound, on either path.
                    startRecordingIfRequired()
                } catch (exc: Throwable) {
                    // Any throwable during binding, including one from unbindAll, switches to
                    // Fotoapparat.
                    handleCameraXFailure(cameraProvider)
                }
            },
            ContextCompat.getMainExecutor(requireContext())
        )
    }

    // Falls back from CameraX to Fotoapparat
    internal fun handleCameraXFailure(cameraProvider: ProcessCameraProvider?) {
        resultCallback?.log(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "camerax_face_error",
            gallazaMainViewModel.gallazaSettings.token
        )

        // This must run before buildFotoapparat, which returns at once while CameraX is still
        // enabled.
        cameraController.setCameraXEnabled(false)
        // The provider is null when initCamera found no preview view, and then only the view
        // teardown runs.
        cameraProvider?.unbindAll()
        updatePermissionsState()
        // true schedules Fotoapparat starts at 100 ms and 200 ms from here, without waiting for
        // onResume or the permission callback.
        buildFotoapparat(true)
    }

    // ------------------------------------------------------------
    // UI / camera helpers
    // ------------------------------------------------------------
    protected fun initCamera() {
        if (cameraController.isCameraXEnabled()) {
            // A new executor on each call, because updatePermissionsState shuts the previous one
            // down and a shut-down executor accepts no tasks.
            cameraController.setExecutor(Executors.newSingleThreadExecutor())
            customFaceImageAnalyser = FaceImageAnalyser(activity?.applicationContext)

            val finder = viewFinder
            if (finder == null) {
                handleCameraXFailure(null)
            } else {
                // Deferred onto the view's queue, so the display and size read in bindCameraX come
                // from a view that is attached.
                finder.post { bindCameraX() }
            }
        }
    }

    protected fun restartFrameCapture() {
        // A null token removes every callback and message on mainHandler, so pending recording
        // starts and FrameCaptureTask runs are cancelled before capture is set up again.
        mainHandler.removeCallbacksAndMessages(null)

        if (cameraController.isCameraXEnabled()) {
            takePhotoByType(cameraController.getTakingType())
        } else {
            startFrameProcessing()
        }
    }

    // The face photo taken before the liveness session, handed on once the session succeeds
    private var livenessPhoto: kotlin.Pair<BitmapPhoto, CameraLibraryEnum>? = null

    // Observed once: a final session failure ends with the liveness error, and a success goes on
    // with the stored face photo.
    private fun observeZoomOutcome() {
        // zoomError is observed first and zoomSuccess second, so an observer on zoomSuccess means
        // both already exist; this stops repeat captures from showing the error or cropping twice.
        if (livenessesViewModel.zoomSuccess.hasObservers()) return
        livenessesViewModel.zoomError.observe(viewLifecycleOwner, Observer { failed ->
            if (failed == true && activity != null) {
                gallazaMainViewModel.showError(
                    GallazaError(
                        GallazaErrorResponse(
                            ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER,
                            ErrorsHelper.getErrorMessageFromIdentifier(activity!!, ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER)
                        ),
                        true,
                        1200
                    )
                )
            }
        })
        livenessesViewModel.zoomSuccess.observe(viewLifecycleOwner, Observer { succeeded ->
            val (photo, library) = livenessPhoto ?: return@Observer
            if (succeeded == true) {
                // The stored face photo goes the way of a face photo without liveness
                gallazaMainViewModel.takePhoto(photo, cameraPreviewSize, PhotoToCroppingType.FACE, false, cameraLibraryEnum = library)
                gallazaMainViewModel.setFaceStepVisible(true)
            }
        })
    }

    private fun observeLivenessResult() {
        // Only a Success result acts: a true first value finishes capture and moves on to the
        // liveness session, false shows the liveness error while the fragment is attached, and
        // other results are ignored.
        livenessesViewModel.livenessResult
            .observeOnce(viewLifecycleOwner, Observer { result ->
                if (result != null && result is Result.Success) {
                    val successData = result.data
                    if (successData.first) {
                        finishFaceCapture()
                    } else if (activity != null) {
                        gallazaMainViewModel.showError(
                            GallazaError(
                                GallazaErrorResponse(
                                    ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER,
                                    ErrorsHelper.getErrorMessageFromIdentifier(
                                        activity!!,
                                        ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER
                                    )
                                ),
                                true,
                                1200
                            )
                        )
                    }
                }
            })
    }

    protected fun observeInitialLoading() {
        // Any non-null value, true or false, adds another liveness-result observer.
        gallazaMainViewModel.getLivenessCheckLiveData()
            .observe(viewLifecycleOwner, Observer { isReady ->
                if (isReady != null) {
                    observeLivenessResult()
                }
            })
    }

    override fun onResume() {
        super.onResume()

        instructionView.resetPageButtons()

        // Fotoapparat is started on every resume while permission is granted; on the CameraX path,
        // fotoapparat is null and only the recording attempt has any effect.
        if (isPermissionsGranted) {
            startFotoapparatDelayed()
        }

        resultCallback?.log(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onResume - " + Step.FACE.name,
            gallazaMainViewModel.gallazaSettings.token
        )

        LoggingHelper.LogLifecycleInfo("onResumeFaceCameraSessionFragment")
    }

    internal fun startFotoapparatDelayed() {
        // Start is tried at 100 ms and again at 200 ms; the safe calls skip it while fotoapparat
        // is null, and recording is tried only with the first call.
        Handler().postDelayed(
            Runnable {
                fotoapparat?.start()
                startRecordingIfRequired()
            },
            100L
        )

        Handler().postDelayed(
            Runnable { fotoapparat?.start() },
            200L
        )
    }

    protected fun updatePermissionsState() {
        // Tears down the CameraX preview: hides and empties the PreviewView, drops the use-case
        // references and shuts down the analysis executor; after this, viewFinder stays null, so a
        // later initCamera with CameraX enabled goes straight to handleCameraXFailure(null).
        viewFinder?.visibility = View.GONE
        preview = null

        viewFinder?.removeAllViews()
        viewFinder?.removeAllViewsInLayout()

        viewFinder = null
        imageAnalysis = null

        cameraController.getExecutor()?.shutdown()
    }

    protected fun buildFotoapparat(restartPrevious: Boolean = false) {
        // Returns while CameraX is enabled, so this method never builds Fotoapparat alongside a
        // CameraX session.
        if (cameraController.isCameraXEnabled()) return

        resultCallback?.log(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "fotoapparat_face_enabled",
            gallazaMainViewModel.gallazaSettings.token
        )

        val activity = activity
        val view = cameraView

        // Needs the fragment to be attached and cameraView to be present; otherwise fotoapparat
        // keeps its previous value and no start is scheduled.
        if (isAdded && activity != null && view != null) {
            view.visibility = View.VISIBLE

            // frameProcessor receives the preview frames and cameraErrorListener receives the
            // camera errors.
            fotoapparat = FotoapparatBuilderFactory.createBuilder(
                activity,
                view,
                frameProcessor,
                cameraErrorListener
            ).build()

            // Without restartPrevious, nothing starts here, and startFotoapparatDelayed from
            // onResume or the permission callback starts the camera.
            if (restartPrevious) {
                Handler().postDelayed(
                    Runnable { fotoapparat?.start() },
                    100L
                )

                Handler().postDelayed(
                    Runnable { fotoapparat?.start() },
                    200L
                )
            }
        }
    }

    // ------------------------------------------------------------
    // Dialog handling
    // ------------------------------------------------------------
    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    fun showErrorDialog(messageRes: Int) {
        val builder = AlertDialog.Builder(requireContext(), R.style.GallazaStyleAlertDialog)
        builder.setTitle(resources.getString(R.string.gallaza_alert_title_liveness_default_error))
        builder.setMessage(resources.getString(messageRes))

        builder.setPositiveButton(
            resources.getString(R.string.gallaza_alert_positive_button_liveness_default_error),
            DialogInterface.OnClickListener { dialog, _ -> dismissDialog(dialog) }
        )

        alertDialog = builder.create()
        // show comes before getButton, because the dialog's buttons exist only after it is shown;
        // setCancelable still applies when called after show.
        alertDialog!!.show()
        alertDialog!!.setCancelable(false)

        // The design-flow flag picks the positive button colour.
        if (gallazaMainViewModel.isDesignV2FlowEnabled) {
            alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                resources.getColor(R.color.gallazaMainColorV2)
            )
        } else {
            alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                resources.getColor(R.color.gallazaColorAccent)
            )
        }
    }

    fun dismissErrorDialog() {
        // Only the last dialog shown is kept, so if showErrorDialog ran twice, an earlier dialog
        // stays open.
        if (alertDialog != null) {
            alertDialog!!.dismiss()
        }
    }

    // ------------------------------------------------------------
    // Finish capture
    // ------------------------------------------------------------
    open fun finishFaceCapture() {
        // Stop is called at once, then again at 200 ms and 400 ms; only the 400 ms step shows the
        // masks and then preloads and launches the liveness session.
        fotoapparat?.stop()

        Handler().postDelayed(
            Runnable { fotoapparat?.stop() },
            200L
        )

        Handler().postDelayed({
            fotoapparat?.stop()
            setLivenessMasksVisible(true)
            // The cast throws if the fragment is detached by then, while the next line allows for
            // a null activity.
            livenessesViewModel.preloadZoom(activity as GallazaMainActivity)
            // Then the liveness session is launched.
            activity?.let { livenessesViewModel.launchZoomSession(it) }
        }, 400L)
    }

    internal fun setLivenessMasksVisible(visible: Boolean) {
        if (visible) {
            // GONE, unlike INVISIBLE, also removes both masks from layout.
            livenessPreviewMask.visibility = View.VISIBLE
            instructionLivenessPreviewMask.visibility = View.VISIBLE
        } else {
            livenessPreviewMask.visibility = View.GONE
            instructionLivenessPreviewMask.visibility = View.GONE
        }
    }

    // ------------------------------------------------------------
    // Cleanup
    // ------------------------------------------------------------
    override fun onDestroyView() {
        super.onDestroyView()
        // clearBindings runs after the base teardown; it is empty here, so any cleanup comes from
        // an override.
        clearBindings()
    }

    override fun clearBindings() {
    }
}
