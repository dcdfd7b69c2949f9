/*
 * Runs a document-photo camera session on one of two backends: CameraX, with preview, analysis and
 * capture use cases bound to the fragment lifecycle, or the Fotoapparat library as a fallback.
 * reinitializeCamera posts PreviewDisplayCheck, which calls startCamera, and startCamera's
 * CameraProviderListener binds the use cases; any failure on that path calls
 * onCameraProviderReady, which turns CameraX off, releases its views and shows the Fotoapparat
 * views. Captured frames arrive through BitmapFrameCallback, FileSaveCallback or
 * FotoapparatCallback, and each of them ends in onPhotoTaken, which hands the bitmap to the view
 * model on the UI thread. captureAllowed is shared by the focus click listener, the touch blocker
 * and ContinuousFocusRunnable, while postHandler carries only the self-reposting frame poll. A
 * pre-draw listener sizes the framing box from aspectRatio and publishes crop bounds to the view
 * model.
 */
package app.document.camera

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import app.camera.crop.CropCalculator
import app.camera.instructions.InstructionsController
import app.camera.mapping.ExifOrientation
import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel
import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraImageAnalyzer
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraSelectorProvider
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraUseCaseFactory
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CaptureState
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.FotoapparatFactory
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.NoCapture
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoFrameProcessor
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoTakingCaptureState
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.domain.CameraSessionListener
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.ui.customviews.CustomViewHolder
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraDisplayHelpers
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter
import com.google.common.util.concurrent.ListenableFuture
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.camera.CameraParameters
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.WhenDoneListener
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.continuousFocusVideo
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import ui.camera.BaseCameraFragment

/**
 * [DocumentCameraFragment] takes photos of the document, either with CameraX or with [Fotoapparat]
 */
open class DocumentCameraFragment : BaseCameraFragment() {

    // ===========================================================================================
    // Region: Views and CameraX properties
    // ===========================================================================================

    protected var rootView: View? = null
    /**
     * Preview surface for the Fotoapparat path; it is made visible only by showCameraViews, and
     * FotoapparatCallback reads its size into cameraPreviewSize.
     */
    internal var cameraView: CameraView? = null
    /**
     * Stays null until buildFotoapparat succeeds, so every user checks it; a session that stays on
     * CameraX never builds it.
     */
    internal var fotoapparat: Fotoapparat? = null
    /**
     * Fotoapparat focus overlay: a click switches to auto focus, and touches are swallowed while
     * captureAllowed is false.
     */
    protected var focusView: FocusView? = null
    protected var sessionInformationTitle: IntArray? = null
    /**
     * Holder whose first child, when it is a CustomViewHolder, receives the crop rectangle in
     * applyMargins.
     */
    protected var previewContainer: RelativeLayout? = null
    protected var hintView: TextView? = null

    /**
     * The framing box; applyMargins casts both its layout params and its parent to
     * ConstraintLayout types, so it must sit directly in a ConstraintLayout.
     */
    protected lateinit var imageView: ImageView
    protected lateinit var backImageDefault: ImageView
    protected lateinit var backTextViewDefault: TextView
    protected var overlayImage: ImageView? = null
    /**
     * Set by startCamera for CameraX and by FotoapparatCallback for Fotoapparat; onPhotoTaken
     * reads it, so one of these must run before a photo is handed on.
     */
    internal lateinit var cameraPreviewSize: CameraViewSize

    /**
     * These CameraX use cases and the bound camera are filled in by CameraProviderListener and
     * cleared by releaseCamera.
     */
    internal var preview: Preview? = null
    internal var viewFinder: PreviewView? = null
    internal var imageAnalysis: ImageAnalysis? = null
    internal var imageCapture: ImageCapture? = null
    internal var camera: Camera? = null
    /**
     * A new analyzer is created on each reinitializeCamera call; WITH_FRAMES capture and
     * PhotoPollRunnable read it, so both need that call to have happened first.
     */
    internal lateinit var customDocumentImageAnalyser: CameraImageAnalyzer
        private set
    internal var cameraControl: CameraControl? = null

    // ===========================================================================================
    // End Region: Views and CameraX properties
    // ===========================================================================================


    // ===========================================================================================
    // Region: Internal fields
    // ===========================================================================================

    internal val mainHandler = Handler()
    /**
     * Both handlers bind to the looper of the thread that creates the fragment. mainHandler runs
     * the delayed focus reset, while postHandler carries only PhotoPollRunnable, so
     * removeCallbacksAndMessages(null) on it stops polling without cancelling the focus reset.
     */
    internal val postHandler = Handler()

    /**
     * Single thread on which ImageCapture delivers FileSaveCallback, so the saved-file handling
     * runs off the main thread.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    protected var listener: CaptureCallback? = null

    /**
     * Frame processor passed to [Fotoapparat]
     */
    internal lateinit var frameProcessor: PhotoFrameProcessor
    private val cropCalculator = CropCalculator()

    protected lateinit var instructionView: InstructionsController

    /**
     * [AtomicBoolean] flag; touches on [focusView] are consumed while it is cleared
     */
    internal var captureAllowed = AtomicBoolean(true)

    protected var isSessionStarted = false

    /**
     * The value -1.0 makes the pre-draw listener skip its work; applyAspectRatio replaces the
     * value and registers that listener.
     */
    protected var aspectRatio: Double = 1.4367816f.toDouble()
        private set

    /**
     * Derived in applyCropBounds and mirrored into the view model each time margins are applied.
     */
    private var boxWidth: Int = 0
    private var boxLeft: Int = 0
    private var boxTop: Int = 0
    private var boxRotation = 0

    /**
     * In dp; computeCropRect converts it to pixels before the crop calculation.
     */
    protected var cropPadding: Int = 5

    // ===========================================================================================
    // End Region: Internal fields
    // ===========================================================================================


    // The height of the frame's holder (a size in pixels or a ViewGroup.LayoutParams constant)
    protected fun setCustomViewHolderHeight(height: Int) {
        // Does nothing while the container or its layout params are null.
        previewContainer?.layoutParams?.height = height
    }

    protected fun getFirstChildView(): View?
    {
        // Null when the container is absent or has no children.
        return previewContainer?.getChildAt(0)
    }
    
    /**
     * After 100 ms it starts Fotoapparat, which does nothing under CameraX because fotoapparat is
     * null, and then tries to start the identification frame poll.
     */
    private fun startCameraDelayed() {
        Handler().postDelayed({
            fotoapparat?.start()
            postRecordIdentification()
        }, 100)
    }

    /**
     * Stores the calculated bounds in the view model and returns the view model's stored copy, so
     * the result is whatever the view model holds after setDocumentBounds; the !! throws if that
     * is still null.
     */
    private fun computeCropRect(width: Int, height: Int, left: Int, top: Int): DocumentBoundsModel {

        val bounds = cropCalculator.calculateCropRect(
            width,
            height,
            left,
            top,
            DpToPixelConverter.dpToPx(cropPadding)
        )

        gallazaMainViewModel.setDocumentBounds(bounds)
        return gallazaMainViewModel.documentBounds!!
    }

    /**
     * boxLeft = left - top, boxWidth = width - 2*left + 2*top, boxTop = height, and rotation is
     * reset to 0. For example, left 120, top 40, width 1600 and height 1080 give boxLeft 80,
     * boxWidth 1440 and boxTop 1080.
     */
    private fun applyCropBounds(left: Int, top: Int, width: Int, height: Int) {
        boxLeft = left - top
        boxWidth = width - (2 * left) + (2 * top)
        boxTop = height
        boxRotation = 0

        gallazaMainViewModel.setBoxRotation(boxRotation)
        gallazaMainViewModel.setBoxLeft(boxLeft)
        gallazaMainViewModel.setBoxTop(boxTop)
        gallazaMainViewModel.setBoxWidth(boxWidth)
    }

    /**
     * Fallback from CameraX to Fotoapparat. CameraX must be marked disabled before showCameraViews
     * runs, because showCameraViews returns early while CameraX is enabled. Any bound use cases
     * are unbound, the CameraX views and analyzer executor are released, and Fotoapparat is then
     * built and started.
     */
    internal fun onCameraProviderReady(cameraProvider: ProcessCameraProvider?) {
        resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "camerax_doc_error",
            gallazaMainViewModel.gallazaSettings.token
        )

        cameraController.setCameraXEnabled(false)
        cameraProvider?.unbindAll()

        releaseCamera()
        showCameraViews(true)
    }

    /**
     * [Fotoapparat] camera error callback.
     */
    private val exceptionHandler: (CameraException) -> Unit = { cause: CameraException ->

        if (gallazaMainViewModel.canRetryDocument()) {
            // Retries the capture while the view model still allows another attempt; otherwise it
            // asks the host activity for a restart dialog, and the as? cast means nothing is shown
            // when the activity is a different type.
            gallazaMainViewModel.retryDocumentCapture(true)
        } else {
            (activity as? GallazaMainActivity)?.showRestartDialog()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindFocusTouchBlocker() {
        // While captureAllowed is cleared, returning true consumes every touch so focus cannot
        // change mid-capture. When it is set, returning false lets the touch through.
        focusView?.setOnTouchListener { _, motionEvent ->
            if (captureAllowed.get()) {
                false
            } else
                true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindPreviewTouchListener() {
        // Tap-to-focus for the CameraX preview; does nothing when viewFinder is null.
        viewFinder?.setOnTouchListener(TouchFocusListener(this))
    }

    private fun buildFotoapparat(shouldStartCamera: Boolean) {
        val currentActivity = activity
        val cameraViewLocal = cameraView
        val focusViewLocal = focusView

        // Requires the fragment to be attached and both Fotoapparat views to be present; otherwise
        // fotoapparat keeps its previous value and nothing is started.
        if (isAdded && currentActivity != null && focusViewLocal != null && cameraViewLocal != null) {

            fotoapparat = FotoapparatFactory.createBuilder(currentActivity, cameraViewLocal, focusViewLocal, frameProcessor, exceptionHandler).build()

            if (shouldStartCamera) {
                // The start is deferred 100 ms rather than run inline.
                Handler().postDelayed({ startFotoapparat() }, 100)
            }
        }
    }

    private fun startFotoapparat() {
        fotoapparat?.start()
    }

    /**
     * Chooses the CameraX capture route from the controller's taking type; both routes end in
     * onPhotoTaken.
     */
    private fun takePhoto(type: CameraXPhotoTakingType) {
        when (type) {
            CameraXPhotoTakingType.WITH_FRAMES -> {
                // WITH_FRAMES takes the next analysed frame's bitmap instead of using ImageCapture.
                customDocumentImageAnalyser.requestBitmap(BitmapFrameCallback(this))
            }

            CameraXPhotoTakingType.WITH_PICTURE -> {
                gallazaMainViewModel.showFaceCameraPreview()
                // Every WITH_PICTURE capture writes to the same cache file, overwriting the previous
                // photo.
                val file = File(requireContext().cacheDir, "document.jpg")
                val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()

                // When binding has not finished or has fallen back, imageCapture is null and no
                // photo is taken; otherwise the result arrives on executor through
                // FileSaveCallback.
                imageCapture?.takePicture(
                    outputFileOptions, executor, FileSaveCallback(this, file)
                )
            }
        }
    }

    private fun startFrameProcessing() {
        if (fotoapparat != null) {
            // Asks the Fotoapparat frame processor for its next bitmap, which FotoapparatCallback
            // handles; does nothing when Fotoapparat was never built.
            frameProcessor.requestBitmap(FotoapparatCallback(this))
        }
    }

    /**
     * Starts the frame poll only when partner info exists, camera permission is granted and
     * recordIdentification is set. Each call posts a new PhotoPollRunnable, so two calls without
     * clearing postHandler run two loops, each polling every 250 ms.
     */
    private fun postRecordIdentification() {
        if (gallazaMainViewModel.partnerInfo == null) {
            return
        }

        if (!permissionsDelegateUtil.hasCameraPermission()) {
            return
        }

        val partnerInfoModel = gallazaMainViewModel.partnerInfo

        if (partnerInfoModel!!.recordIdentification) {
            postHandler.post(PhotoPollRunnable(this))
        }
    }

    /**
     * Posted by FocusResetClickListener 3 s after a focus click, to restore continuous focus and
     * re-enable capture.
     */
    internal var retryRunnable: Runnable? = ContinuousFocusRunnable(this)
        private set

    /**
     * Margins are the visible area's left and top offsets divided by the root view's width and
     * height, computed from rootView's size and aspectRatio; rootView must be non-null once a
     * ratio is set.
     */
    protected var preDrawListener: ViewTreeObserver.OnPreDrawListener? = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // While the ratio is -1.0, the listener stays registered and checks again on the next
            // pre-draw.
            if (aspectRatio != -1.0) {
                val visibleArea = CameraDisplayHelpers.getVisibleArea(rootView!!.width, rootView!!.height, aspectRatio)
                val horizontalMargin = (visibleArea.left / rootView!!.width).toDouble()
                val verticalMargin = (visibleArea.top / rootView!!.height).toDouble()

                applyMargins(horizontalMargin, verticalMargin, aspectRatio)

                // Removing the listener after one application stops the margins from being
                // recomputed on every frame; returning true lets the draw proceed.
                rootView!!.viewTreeObserver.removeOnPreDrawListener(this)
            }

            return true
        }
    }

    /**
     * Applies margins around the photo box as fractions of the parent layout's size
     *
     * @param horizontalMargin Double value to apply left-right margins
     * @param verticalMargin Double value to apply top-bottom margins
     * @param aspectRatio Aspect ratio of current Display
     */
    protected fun applyMargins(horizontalMargin: Double, verticalMargin: Double, aspectRatio: Double) {
        val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams

        val parentLayout = imageView.parent as ConstraintLayout

        val parentWidth = parentLayout.width
        val parentHeight = parentLayout.height

        // Both sides get the same margin; for example, a parent 1080 px wide with horizontalMargin
        // 0.1 gives 108 px on the left and on the right.
        val marginLeft: Int = (parentLayout.width * horizontalMargin).toInt()
        val marginTop: Int = (parentLayout.height * verticalMargin).toInt()

        layoutParams.setMargins(marginLeft, marginTop, marginLeft, marginTop)
        imageView.layoutParams = layoutParams

        val previewChildView = getFirstChildView()

        // Bounds are published only when the container has a child, and only a CustomViewHolder
        // child also has the rectangle drawn and invalidated.
        if (previewChildView != null) {
            if (previewChildView is CustomViewHolder) {

                val documentBoundsModel = computeCropRect(parentWidth, parentHeight, marginLeft, marginTop)

                previewChildView.setValuesForRectangle(
                    documentBoundsModel.left,
                    documentBoundsModel.top,
                    documentBoundsModel.right,
                    documentBoundsModel.bottom,
                    gallazaMainViewModel.isDesignV2FlowEnabled
                )

                previewChildView.invalidate()
            }

            // The top margin fills the left parameter and the parent height fills the width
            // parameter, so boxLeft = marginTop - marginLeft and boxWidth = parentHeight -
            // 2*marginTop + 2*marginLeft.
            applyCropBounds(marginTop, marginLeft, parentHeight, parentWidth)
        }
    }

    /**
     * Sets up the CameraX session from the display metrics and size of [viewFinder].
     */
    @RequiresApi(21)
    internal fun startCamera() {
        val displayMetrics = DisplayMetrics()
        // viewFinder and its display must be non-null here; PreviewDisplayCheck checks both before
        // calling startCamera.
        viewFinder!!.display.getMetrics(displayMetrics)

        // The controller's result goes into the listener's screenAspectRatio parameter and on to
        // every use case the factory builds.
        val rotationDegrees = cameraController.getAspectRatioType(displayMetrics.widthPixels, displayMetrics.heightPixels)

        val rotation = viewFinder!!.display.rotation

        // The preview size is captured now from viewFinder's current size and later handed to the
        // view model with each CameraX photo.
        cameraPreviewSize = CameraViewSize(viewFinder!!.width, viewFinder!!.height)

        // A fixed 1080x1920 size is passed as the use-case resolution, whatever the display
        // metrics are.
        val displaySize = Size(1080, 1920)

        val cameraSelector = CameraSelectorProvider.getCameraSelector()

        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // Binding runs on the main executor once the provider future completes. Failures there are
        // handled by CameraProviderListener.
        cameraProviderFuture.addListener(
            CameraProviderListener(
                this@DocumentCameraFragment,
                cameraProviderFuture, displaySize,
                rotationDegrees,
                rotation, cameraSelector
            ), ContextCompat.getMainExecutor(requireContext())
        )

        // Attached before binding completes; TouchFocusListener checks camera for null, so taps
        // made before binding do nothing.
        bindPreviewTouchListener()
    }

    protected fun showCameraViews(shouldStartCamera: Boolean) {
        // Only the Fotoapparat path continues past here.
        if (cameraController.isCameraXEnabled()) {
            return
        }

        resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag, 
            "fotoapparat_doc_enabled", 
            gallazaMainViewModel.gallazaSettings.token
        )

        focusView?.visibility = View.VISIBLE
        cameraView?.visibility = View.VISIBLE

        buildFotoapparat(shouldStartCamera)

        // Both listeners sit on focusView, and while captureAllowed is false the touch blocker
        // consumes the touch, so the click listener never fires either.
        focusView?.setOnClickListener(FocusResetClickListener(this))
        bindFocusTouchBlocker()
    }

    /**
     * Does nothing unless CameraX is enabled. A fresh executor is needed because releaseCamera
     * shuts down the previous one. Without a viewFinder the fragment falls back at once; otherwise
     * the display check waits until the view's message queue runs it.
     */
    protected fun reinitializeCamera() {
        if (cameraController.isCameraXEnabled()) {
            cameraController.setExecutor(Executors.newSingleThreadExecutor())

            val context = activity?.applicationContext

            customDocumentImageAnalyser = CameraImageAnalyzer(context)

            if (viewFinder == null) {
                onCameraProviderReady(null)
            } else {
                viewFinder!!.post(PreviewDisplayCheck(this))
            }
        }
    }

    /**
     * Hides and drops the CameraX views and use cases and shuts down the analyzer executor;
     * reinitializeCamera supplies a new executor before CameraX is used again.
     */
    protected fun releaseCamera() {
        viewFinder?.visibility = View.GONE
        preview = null
        viewFinder?.removeAllViews()
        viewFinder?.removeAllViewsInLayout()
        viewFinder = null
        imageAnalysis = null
        camera = null

        cameraController.getExecutor()?.shutdown()
    }

    protected fun applyAspectRatio(ratio: Float) {
        aspectRatio = ratio.toDouble()
        // rootView must be non-null; the new ratio takes effect at the next pre-draw.
        rootView!!.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    open fun setUpViews(sessionInformationTitle: IntArray? = null) {
        // Open so subclasses can extend the set-up; here it only reapplies the instruction list.
        instructionView.applyInstructions(instructionViewModel.instructionList())
    }

    /**
     * Callers may be on a worker thread (FileSaveCallback runs on executor), so the work hops to
     * the UI thread. The activity is checked again there because it can detach between the post
     * and the run, and photos are dropped when no document type is set.
     */
    internal fun onPhotoTaken(bitmapPhoto: BitmapPhoto, cameraLibraryEnum: CaptureState) {
        if (activity == null) {
            return
        }

        activity!!.runOnUiThread {
            if (activity == null || gallazaMainViewModel.currentDocumentType == null) {
                return@runOnUiThread
            }

            gallazaMainViewModel.takePhoto(
                bitmapPhoto,
                cameraPreviewSize,
                PhotoToCroppingType.DOCUMENT,
                false,
                aspectRatio,
                cameraLibraryEnum = cameraLibraryEnum
            )

            // LiveData.setValue must be called on the main thread, which is why this line runs
            // inside runOnUiThread.
            gallazaMainViewModel.getDocumentPhotoTakenLiveData().value = true
        }
    }

    protected fun resetCapture() {
        // Stops every frame-poll loop before starting a new capture on the active backend.
        postHandler.removeCallbacksAndMessages(null)

        if (cameraController.isCameraXEnabled()) {
            takePhoto(cameraController.getTakingType())
        } else {
            startFrameProcessing()
        }
    }

    @SuppressLint("LongLogTag")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        handlePermissionResult(
            permissionsDelegateUtil.onRequestPermissionsResult(requestCode, permissions, grantResults),
            object : CameraSessionListener {
                // Once permissions are settled, the loading indicator is hidden, CameraX is
                // rebuilt when enabled, and the delayed Fotoapparat start and frame poll follow.
                override fun onReady() {
                    (activity as GallazaMainActivity).setLoadingVisible(false)

                    reinitializeCamera()
                    startCameraDelayed()
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()

        resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onResume - " + gallazaMainViewModel.currentDocumentType?.currentStep,
            gallazaMainViewModel.gallazaSettings.token
        )

        instructionView.resetPageButtons();
        LoggingHelper.LogLifecycleInfo("onResumeDocumentCameraSession")

        // The camera restarts on resume only after permissions have been granted; without them it
        // waits for onRequestPermissionsResult.
        if (isPermissionsGranted) {
            startCameraDelayed()
        }
    }

    /**
     * Observes the camera session state and the photo state of the view model
     */
    protected fun observeViewModel() {
        // The observers are tied to viewLifecycleOwner and removed when the view is destroyed.
        // Each true emission starts another poll loop and shows the next button.
        gallazaMainViewModel.cameraSessionStateLiveData.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(isReady: Boolean?) {
                if (isReady != null && isReady) {
                    postRecordIdentification()
                    instructionView.showNextButton()
                }
            }
        })

        // After a photo, polling restarts and the instructions are reapplied and reset.
        gallazaMainViewModel.cameraPhotoLiveData.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(photoTaken: Boolean?) {
                if (photoTaken != null && photoTaken) {
                    postRecordIdentification()
                    setUpViews()
                    instructionView.resetInstructions()
                }
            }
        })
    }

    /**
     * Callback by which a host learns whether capture has finished.
     */
    interface CaptureCallback {
        fun onCaptureFinished(isCaptureFinished: Boolean)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the base class's view bindings after the view is torn down.
        clearBindings()
    }
}

/**
 * Builds the CameraX use cases once the camera provider is available and binds them to the fragment.
 * Falls back to [DocumentCameraFragment.onCameraProviderReady] when the provider future fails, no analyzer executor
 * exists or binding fails.
 */
internal class CameraProviderListener(
        private val fragment: DocumentCameraFragment,
        private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        private val resolution: Size,
        private val screenAspectRatio: Int,
        private val rotation: Int,
        private val cameraSelector: CameraSelector
) : Runnable {

    override fun run() {
        // get() sits inside the try, so a failed provider future also reaches the
        // onCameraProviderReady fallback, with no provider to unbind.
        var cameraProvider: ProcessCameraProvider? = null
        try {
            // Blocks only briefly, because the listener runs after the future has completed.
            cameraProvider = cameraProviderFuture.get()
            fragment.preview = CameraUseCaseFactory.buildPreview(resolution, screenAspectRatio, rotation)
            // The surface provider is null when viewFinder is already gone.
            fragment.preview!!.setSurfaceProvider(fragment.viewFinder?.surfaceProvider)
            // The analyzer needs the controller's executor; without one, the fragment falls back
            // to Fotoapparat with the provider so that it can be unbound.
            if (fragment.cameraController.executor != null) {
                val imageAnalysis = CameraUseCaseFactory.buildImageAnalysis(resolution, screenAspectRatio, rotation)
                imageAnalysis.setAnalyzer(fragment.cameraController.executor!!, fragment.customDocumentImageAnalyser)
                fragment.imageAnalysis = imageAnalysis
                fragment.imageCapture = CameraUseCaseFactory.buildImageCapture(screenAspectRatio, rotation)
                // Unbinding first releases use cases from an earlier bind, since a use case can be
                // bound to only one lifecycle at a time.
                cameraProvider.unbindAll()
                fragment.camera = cameraProvider.bindToLifecycle(fragment, cameraSelector,
                        fragment.preview, fragment.imageAnalysis, fragment.imageCapture)
                fragment.cameraControl = fragment.camera?.cameraControl
            } else {
                fragment.onCameraProviderReady(cameraProvider)
            }
        } catch (e: Throwable) {
            fragment.onCameraProviderReady(cameraProvider)
        }
    }
}

/**
 * Switches Fotoapparat to continuous focus and allows capturing again.
 */
internal class ContinuousFocusRunnable(private val fragment: DocumentCameraFragment) : Runnable {

    override fun run() {
        // whenAvailable runs once the camera parameters resolve. The focus mode becomes the first
        // available of continuous-picture and continuous-video, and captureAllowed is set back to
        // true only inside this branch, so null parameters or a null fotoapparat leave capture
        // blocked.
        fragment.fotoapparat?.currentParameters?.whenAvailable { parameters: CameraParameters? ->
            if (parameters != null
                    && (parameters.focusMode != FocusMode.ContinuousFocusPicture || parameters.focusMode != FocusMode.ContinuousFocusVideo)
                    && fragment.fotoapparat != null) {
                fragment.fotoapparat!!.updateConfiguration(UpdateConfiguration.builder()
                        .focusMode(firstAvailable(
                                continuousFocusPicture(),
                                continuousFocusVideo()
                        ))
                        .build())
                fragment.captureAllowed.set(true)
            }
        }
    }
}

/**
 * Focuses the CameraX camera on the touched point of the view finder.
 */
internal class TouchFocusListener(private val fragment: DocumentCameraFragment) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            // ACTION_DOWN must return true so the view keeps receiving the gesture and gets
            // ACTION_UP.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                // The metering point is built from the tap position relative to the view-finder
                // size. disableAutoCancel keeps the focus at that point instead of reverting after
                // a timeout.
                val factory = SurfaceOrientedMeteringPointFactory(
                        fragment.viewFinder!!.width.toFloat(),
                        fragment.viewFinder!!.height.toFloat())
                val point = factory.createPoint(event.x, event.y)
                try {
                    fragment.camera?.cameraControl?.let { cameraControl ->
                        val builder = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                        builder.disableAutoCancel()
                        cameraControl.startFocusAndMetering(builder.build())
                    }
                } catch (e: CameraInfoUnavailableException) {
                }
                // Tap events are always consumed; other actions return false so the view handles
                // them.
                return true
            }
            else -> return false
        }
    }
}

/**
 * Starts the camera only when the view finder is attached to a display.
 */
internal class PreviewDisplayCheck(private val fragment: DocumentCameraFragment) : Runnable {

    override fun run() {
        // Below API 21 nothing happens, because startCamera requires API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null display means the view finder is not attached to a window yet, so CameraX
            // cannot be set up and the fragment falls back.
            if (fragment.viewFinder == null || fragment.viewFinder?.display == null) {
                fragment.resultCallback?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "camerax_document_error_view_finder_display_null", fragment.mainViewModel.gallazaSettings.token)
                fragment.onCameraProviderReady(null)
                return
            }
            fragment.startCamera()
        }
    }
}

/**
 * Switches Fotoapparat to auto focus on a click and blocks capture until retryRunnable runs; without
 * camera parameters (camera not started) capture is allowed again at once.
 */
internal class FocusResetClickListener(private val fragment: DocumentCameraFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Clicks are ignored while a focus reset is already pending or when Fotoapparat was never
        // built.
        if (!fragment.captureAllowed.get()) {
            return
        }
        if (fragment.fotoapparat == null) {
            return
        }
        // Capture is blocked before the asynchronous parameter lookup so that a second click
        // cannot start another reset meanwhile.
        fragment.captureAllowed.set(false)
        fragment.fotoapparat!!.currentParameters.whenDone(object : WhenDoneListener<CameraParameters> {
            override fun whenDone(parameters: CameraParameters?) {
                if (parameters == null) {
                    fragment.captureAllowed.set(true)
                    return
                }
                // The configuration is updated only when auto focus is not already active.
                if (parameters.focusMode != FocusMode.Auto && fragment.fotoapparat != null) {
                    fragment.fotoapparat!!.updateConfiguration(UpdateConfiguration.builder()
                            .focusMode(firstAvailable(
                                    autoFocus()
                            ))
                            .build())
                }
                // ContinuousFocusRunnable runs 3000 ms later; if retryRunnable is null,
                // captureAllowed stays false.
                fragment.retryRunnable?.let {
                    fragment.mainHandler.postDelayed(it, 3000L)
                }
            }
        })
    }
}

/**
 * Requests the current frame bytes every 250 ms and stores them as the recorded identification.
 */
internal class PhotoPollRunnable(private val fragment: DocumentCameraFragment) : Runnable {

    override fun run() {
        // Polls the active backend: the CameraX analyzer or the Fotoapparat frame processor.
        if (fragment.cameraController.isCameraXEnabled) {
            fragment.customDocumentImageAnalyser.requestBytes { bytes, _ ->
                fragment.mainViewModel.storeRecordedIdentification(bytes)
            }
        } else {
            fragment.frameProcessor.requestBytes { bytes, _, _ ->
                fragment.mainViewModel.storeRecordedIdentification(bytes)
            }
        }
        // The runnable reposts itself every 250 ms, so polling continues until it is removed from
        // postHandler.
        fragment.postHandler.postDelayed(this, 250L)
    }
}

/**
 * Wraps an analyzed CameraX frame with its rotation and hands it on as a WITH_FRAMES photo.
 */
internal class BitmapFrameCallback(private val fragment: DocumentCameraFragment) : CameraImageAnalyzer.BitmapListener {

    override fun onBitmap(bitmap: Bitmap, rotationDegrees: Int) {
        fragment.resultCallback?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "framex_doc_taken", fragment.mainViewModel.gallazaSettings.token)
        val photo = BitmapPhoto(bitmap, rotationDegrees)
        fragment.onPhotoTaken(photo, PhotoTakingCaptureState(CameraXPhotoTakingType.WITH_FRAMES))
    }
}

internal class FileSaveCallback(
        private val fragment: DocumentCameraFragment,
        private val file: File
) : ImageCapture.OnImageSavedCallback {

    /**
     * Runs on the fragment's single-thread executor, not on the main thread.
     */
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        fragment.resultCallback?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "capturex_doc_taken", fragment.mainViewModel.gallazaSettings.token)
        // savedUri can be null for file outputs, so the fallback builds a file URI from the same
        // file.
        val savedUri = outputFileResults.savedUri ?: Uri.fromFile(file)
        val bitmap = MediaStore.Images.Media.getBitmap(fragment.requireContext().contentResolver, savedUri)
        // For a file URI the path is the file system path that ExifInterface needs.
        val exifInterface = ExifInterface(savedUri.path!!)
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // The EXIF orientation is turned into degrees so the photo carries its rotation instead of
        // rotated pixels.
        val rotationDegrees = ExifOrientation.toRotationDegrees(orientation)
        fragment.onPhotoTaken(BitmapPhoto(bitmap, rotationDegrees), PhotoTakingCaptureState(CameraXPhotoTakingType.WITH_PICTURE))
        // The bitmap is already decoded into memory, so the shared cache file can be deleted
        // before the next capture writes it again.
        if (file.exists()) {
            file.delete()
        }
    }

    override fun onError(exception: ImageCaptureException) {
        fragment.resultCallback?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "capturex_doc_error_$exception", fragment.mainViewModel.gallazaSettings.token)
        // The view model decides how to recover from a failed capture.
        fragment.mainViewModel.onCaptureError()
    }
}

/**
 * Handles a bitmap from the Fotoapparat frame processor and tags it with NoCapture.
 */
internal class FotoapparatCallback(private val fragment: DocumentCameraFragment) : PhotoFrameProcessor.PhotoBitmapListener {

    override fun onBitmap(bitmap: Bitmap, rotationDegrees: Int, name: String) {
        fragment.resultCallback?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "fotoapprat_doc_taken", fragment.mainViewModel.gallazaSettings.token)
        val photo = BitmapPhoto(bitmap, rotationDegrees)
        // The frame is dropped when the camera view is gone; otherwise the preview size is taken
        // from that view before the photo is handed on.
        if (fragment.cameraView == null) {
            return
        }
        fragment.cameraPreviewSize = CameraViewSize(fragment.cameraView!!.width, fragment.cameraView!!.height)
        fragment.onPhotoTaken(photo, NoCapture)
    }
}
