package app.document.camera

import android.annotation.SuppressLint
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.camera.instructions.InstructionsController
import app.document.cropping.CropCalculator
import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel
import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraImageAnalyzer
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraSelectorProvider
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CaptureState
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.FotoapparatFactory
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoFrameProcessor
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.domain.CameraSessionListener
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.ui.customviews.CustomViewHolder
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraDisplayHelpers
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter
import io.fotoapparat.Fotoapparat
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.result.BitmapPhoto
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
    protected var cameraView: CameraView? = null
    protected var fotoapparat: Fotoapparat? = null
    protected var focusView: FocusView? = null
    protected var regionBounds: IntArray? = null
    protected var previewContainer: RelativeLayout? = null
    protected var hintView: TextView? = null

    protected lateinit var imageView: ImageView
    protected lateinit var backImageDefault: ImageView
    protected lateinit var backTextViewDefault: TextView
    protected var overlayImage: ImageView? = null
    private lateinit var cameraPreviewSize: CameraViewSize

    protected var camera_preview: Preview? = null
    protected var viewFinder: PreviewView? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var imageCapture: ImageCapture? = null
    protected var camera: Camera? = null
    protected lateinit var customDocumentImageAnalyser: CameraImageAnalyzer
        private set
    protected var cameraControl: CameraControl? = null

    // ===========================================================================================
    // End Region: Views and CameraX properties
    // ===========================================================================================


    // ===========================================================================================
    // Region: Internal fields
    // ===========================================================================================

    protected val mainHandler = Handler()
    protected val postHandler = Handler()

    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    protected var listener: CaptureCallback? = null

    /**
     * Frame processor passed to [Fotoapparat]
     */
    protected lateinit var frameProcessor: PhotoFrameProcessor
    private val cropCalculator = CropCalculator()

    protected lateinit var instructionView: InstructionsController

    /**
     * [AtomicBoolean] flag; touches on [focusView] are consumed while it is cleared
     */
    private var isCaptureFinished = AtomicBoolean(true)

    protected var isSessionStarted = false

    protected var aspectRatio: Double = 1.4367816f.toDouble()
        private set

    private var boxWidth: Int = 0
    private var boxLeft: Int = 0
    private var boxTop: Int = 0
    private var boxRotation = 0

    protected var cropPadding: Int = 5

    // ===========================================================================================
    // End Region: Internal fields
    // ===========================================================================================


    protected fun getFirstChildView(): View?
    {
        return previewContainer?.getChildAt(0)
    }
    
    /**
     * Starts the camera after 100 ms and then checks whether record identification should begin.
     * Does nothing to the camera if fotoapparat is null.
     */
    private fun startCameraDelayed() {
        Handler().postDelayed({
            fotoapparat?.start()
            postRecordIdentification()
        }, 100)
    }

    /**
     * Computes the crop rectangle from the parent size and margins, padded by cropPadding
     * converted from dp to px. The result is stored in the view model and then read back, so
     * callers get the view model's copy.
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
        return gallazaMainViewModel.documentBounds
    }

    /**
     * Callers pass the arguments in swapped order (marginTop, marginLeft, parent height, parent
     * width). With marginTop 200, marginLeft 100 and a 1000x2000 parent, boxLeft is 200 - 100 =
     * 100, boxWidth is 2000 - 400 + 200 = 1800 and boxTop is 1000.
     */
    private fun applyCropBounds(left: Int, top: Int, width: Int, height: Int) {
        val rightPadding = left
        val bottomPadding = top

        boxLeft = rightPadding - bottomPadding
        boxWidth = width - (2 * rightPadding) + (2 * bottomPadding)
        boxTop = height
        boxRotation = 0

        gallazaMainViewModel.setBoxRotation(boxRotation)
        gallazaMainViewModel.setBoxLeft(boxLeft)
        gallazaMainViewModel.setBoxTop(boxTop)
        gallazaMainViewModel.setBoxWidth(boxWidth)
    }

    /**
     * Switches from CameraX to Fotoapparat. The CameraX flag must be cleared before
     * showCameraViews, because that method returns early while CameraX is enabled.
     */
    private fun handleCameraFailure(cameraProvider: ProcessCameraProvider?) {
        cameraSessionState?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            "camerax_doc_error",
            gallazaMainViewModel.gallazaSettings.token
        )

        cameraController.setIsCameraXEnabled(false)
        cameraProvider?.unbindAll()

        // Releases the CameraX views and shuts down the analysis executor before the Fotoapparat
        // views are shown.
        releaseCamera()
        showCameraViews(true)
    }

    /**
     * [Fotoapparat] camera error callback.
     */
    private val exceptionHandler: (CameraException) -> Unit = { cause: CameraException ->

        if (gallazaMainViewModel.canRetryDocument()) {
            gallazaMainViewModel.retryDocumentCapture(true)
        } else {
            (activity as? GallazaMainActivity)?.showCameraError()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindFocusTouchBlocker() {
        // While isCaptureFinished is cleared, returning true consumes every touch so focus cannot
        // change mid-capture. When it is set, returning false lets the touch through.
        focusView?.setOnTouchListener { _, motionEvent ->
            if (isCaptureFinished.get()) {
                when (motionEvent.action) {
                }
                false
            } else
                true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindPreviewTouchListener() {
        viewFinder?.setOnTouchListener(PreviewTouchListener(this))
    }

    private fun buildFotoapparat(shouldStartCamera: Boolean) {
        val currentActivity = activity
        val cameraViewLocal = cameraView
        val focusViewLocal = focusView

        // Fotoapparat needs an attached fragment, an activity and both views. If any is missing,
        // nothing is built and fotoapparat keeps its previous value.
        if (isAdded && currentActivity != null && focusViewLocal != null && cameraViewLocal != null) {

            fotoapparat = FotoapparatFactory.createBuilder(currentActivity, cameraViewLocal, focusViewLocal, frameProcessor, exceptionHandler).build()

            if (shouldStartCamera) {
                // The start is posted 100 ms later rather than called directly.
                Handler().postDelayed({ startFotoapparat() }, 100)
            }
        }
    }

    private fun startFotoapparat() {
        fotoapparat?.start()
    }

    private fun takePhoto(type: CameraXPhotoTakingType) {
        when (type) {
            CameraXPhotoTakingType.RUNTIME -> {
                // RUNTIME takes the next analysed frame's bytes instead of using ImageCapture.
                customDocumentImageAnalyser.requestBytes(TakePhotoBytesCallback(this))
            }

            CameraXPhotoTakingType.STANDARD -> {
                gallazaMainViewModel.showFaceCameraPreview()
                // Every STANDARD capture writes to the same cache file, overwriting the previous
                // photo.
                val file = File(requireContext().cacheDir, "document.jpg")
                val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()

                // The save callback runs on executor, not on the main thread.
                imageCapture?.takePicture(
                    outputFileOptions, executor, TakePhotoSavedCallback(this, file)
                )
            }
        }
    }

    /**
     * Frame bitmaps are requested only in Fotoapparat mode, once an instance exists.
     */
    private fun startFrameProcessing() {
        if (fotoapparat != null) {
            frameProcessor.requestBitmap(FrameBitmapCallback(this))
        }
    }

    private fun postRecordIdentification() {
        // Record identification starts only when partner info is present, camera permission is
        // granted and recordIdentification is true.
        if (gallazaMainViewModel.partnerInfo == null) {
            return
        }

        if (!permissionsDelegateUtil.isGranted) {
            return
        }

        val partnerInfoModel = gallazaMainViewModel.partnerInfo

        // The !! relies on partnerInfo having been non-null at the check above.
        if (partnerInfoModel!!.recordIdentification) {
            // Posted on postHandler so resetCapture can cancel it with removeCallbacksAndMessages.
            postHandler.post(RecordIdentificationRunnable(this))
        }
    }

    protected var retryCameraRunnable: Runnable? = RetryCameraRunnable(this)
        private set

    /**
     * Waits until an aspect ratio other than -1.0 is set. It then applies margins once and removes
     * itself, so later frames do not recompute them. It always returns true, so drawing is never
     * cancelled.
     */
    protected var preDrawListener: ViewTreeObserver.OnPreDrawListener? = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (aspectRatio != -1.0) {
                val visibleArea = CameraDisplayHelpers.getVisibleArea(rootView!!.width, rootView!!.height, aspectRatio)
                // The values are fractions of the root size. They are passed to applyMargins as
                // its left-right and top-bottom arguments.
                val margin_right = (visibleArea.left / rootView!!.width).toDouble()
                val margin_left = (visibleArea.top / rootView!!.height).toDouble()

                applyMargins(margin_right, margin_left, aspectRatio)

                rootView!!.viewTreeObserver.removeOnPreDrawListener(this)
            }

            return true
        }
    }

    /**
     * Applies margins around the photo box as fractions of the parent layout's size
     *
     * @param margin_left Double value to apply left-right margins
     * @param margin_top Double value to apply top-bottom margins
     * @param aspectRatio Aspect ratio of current Display
     */
    protected fun applyMargins(margin_left: Double, margin_top: Double, aspectRatio: Double) {
        val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams

        val parentLayout = imageView.parent as ConstraintLayout

        val left = parentLayout.width
        val top = parentLayout.height

        // Converts fractional margins to pixels. A 1000 px wide parent with 0.1 gives 100 px on
        // each side.
        val marginLeft: Int = (parentLayout.width * margin_left).toInt()
        val marginTop: Int = (parentLayout.height * margin_top).toInt()

        layoutParams.setMargins(marginLeft, marginTop, marginLeft, marginTop)
        imageView.layoutParams = layoutParams

        val previewChildView = getFirstChildView()

        if (previewChildView != null) {
            if (previewChildView is CustomViewHolder) {

                // The rectangle is drawn only when the first child of previewContainer is a
                // CustomViewHolder. The box values below are still stored for any non-null child.
                val documentBoundsModel = computeCropRect(left, top, marginLeft, marginTop)

                previewChildView.setValuesForRectangle(
                    documentBoundsModel.boxLeft, 
                    documentBoundsModel.boxTop, 
                    documentBoundsModel.boxWidth, 
                    documentBoundsModel.boxRotation, 
                    gallazaMainViewModel.isDesignV2FlowEnabled
                )

                previewChildView.invalidate()
            }

            applyCropBounds(marginTop, marginLeft, top, left)
        }
    }

    /**
     * Sets up the CameraX session from the display metrics and size of [viewFinder].
     */
    @RequiresApi(21)
    protected fun updatePermissionsState() {
        // Rotation is derived from the real display metrics, but the target size is fixed at
        // 1080x1920 below.
        val displayMetrics = DisplayMetrics()
        viewFinder!!.display.getMetrics(displayMetrics)

        val rotationDegrees = cameraController.calculateRotation(displayMetrics.widthPixels, displayMetrics.heightPixels)

        val rotation = viewFinder!!.display.rotation

        cameraPreviewSize = CameraViewSize(viewFinder!!.width, viewFinder!!.height)

        val displaySize = Size(1080, 1920)

        val cameraSelector = CameraSelectorProvider.getCameraSelector()

        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // Binding runs on the main executor once the provider future completes. Failures there are
        // handled by CameraProviderReadyRunnable.
        cameraProviderFuture.addListener(
            CameraProviderReadyRunnable(
                this@DocumentCameraFragment,
                cameraProviderFuture, displaySize,
                rotationDegrees,
                rotation, cameraSelector
            ), ContextCompat.getMainExecutor(requireContext())
        )

        bindPreviewTouchListener()
    }

    /**
     * Does nothing while CameraX is enabled. Otherwise it logs the switch, shows the Fotoapparat
     * views and builds the instance.
     */
    protected fun showCameraViews(shouldStartCamera: Boolean) {
        if (cameraController.isCameraXEnabled()) {
            return
        }

        cameraSessionState?.onResult(
            GallazaLoggingTypeEnum.CAMERALOG.tag, 
            "fotoapparat_doc_enabled", 
            gallazaMainViewModel.gallazaSettings.token
        )

        focusView?.visibility = View.VISIBLE
        cameraView?.visibility = View.VISIBLE

        buildFotoapparat(shouldStartCamera)

        focusView?.setOnClickListener(FocusClickListener(this))
        bindFocusTouchBlocker()
    }

    protected fun reinitializeCamera() {
        if (cameraController.isCameraXEnabled()) {
            // A new executor is set each time, because releaseCamera shuts the previous one down.
            cameraController.setExecutor(Executors.newSingleThreadExecutor())

            val context = activity?.applicationContext

            customDocumentImageAnalyser = CameraImageAnalyzer(context)

            // Without a viewFinder there is nothing for CameraX to bind to, so the code falls back
            // to Fotoapparat.
            if (viewFinder == null) {
                handleCameraFailure(null)
            } else {
                viewFinder!!.post(PreviewPostRunnable(this))
            }
        }
    }

    /**
     * The order matters: views and use cases are dropped first, then the executor is shut down so
     * no analysis work keeps running.
     */
    protected fun releaseCamera() {
        viewFinder?.visibility = View.GONE
        camera_preview = null
        viewFinder?.removeAllViews()
        viewFinder?.removeAllViewsInLayout()
        viewFinder = null
        imageAnalysis = null
        camera = null

        cameraController.getExecutor()?.shutdown()
    }

    /**
     * Needs rootView to be set. Margins are applied on the next pre-draw, after layout has
     * produced real sizes.
     */
    protected fun applyAspectRatio(_aspectRatio: Float) {
        aspectRatio = _aspectRatio.toDouble()
        rootView!!.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    open fun setUpViews(bounds: IntArray? = null) {
        instructionView.applyInstructions(instructionViewModel.instructionList())
    }

    /**
     * The activity is checked again on the UI thread, because the fragment can detach before the
     * posted block runs. Without a current document type, the photo is dropped.
     */
    protected fun onPhotoTaken(bitmapPhoto: BitmapPhoto, cameraLibraryEnum: CaptureState) {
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

            // Marks the document photo as taken only after the view model has received the photo.
            gallazaMainViewModel.getDocumentPhotoTakenLiveData().value = true
        }
    }

    protected fun resetCapture() {
        // Cancels any pending record-identification post before a new capture starts.
        postHandler.removeCallbacksAndMessages(null)

        if (cameraController.isCameraXEnabled()) {
            takePhoto(cameraController.getPhotoTakingType())
        } else {
            startFrameProcessing()
        }
    }

    @SuppressLint("LongLogTag")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        handlePermissionResult(
            permissionsDelegateUtil.checkPermissionResult(requestCode, permissions, grantResults),
            object : CameraSessionListener {
                // Once permission handling reports ready, the loading indicator is hidden and the
                // camera is set up, then started after a delay.
                override fun onReady() {
                    (activity as GallazaMainActivity).setLoadingVisible(false)

                    reinitializeCamera()
                    startCameraDelayed()
                }
            }
        )
    }

    override fun clearBindings() {
        throw NullPointerException()
    }

    override fun onResume() {
        super.onResume()

        cameraSessionState?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onResume - " + gallazaMainViewModel.currentDocumentType?.currentStep,
            gallazaMainViewModel.gallazaSettings.token
        )

        instructionView.resetPageButtons();
        LoggingHelper.LogLifecycleInfo("onResumeDocumentCameraSession")

        // The camera is restarted on resume only when permissions are already granted. Otherwise
        // the permission result path starts it.
        if (isPermissionsGranted) {
            startCameraDelayed()
        }
    }

    /**
     * Observes the camera session state and the photo state of the view model
     */
    protected fun observeViewModel() {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // Null and false values are ignored.
        gallazaMainViewModel.cameraSessionStateLiveData.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(isReady: Boolean?) {
                if (isReady != null && isReady) {
                    postRecordIdentification()
                    instructionView.showNextButton()
                }
            }
        })

        gallazaMainViewModel.cameraPhotoLiveData.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(photoTaken: Boolean?) {
                if (photoTaken != null && photoTaken) {
                    postRecordIdentification()
                    // After a photo, the views and instructions are reset for the next step.
                    setUpViews()
                    instructionView.resetInstructions()
                }
            }
        })
    }

    /**
     * Callback through which the capture state is reported; it is stored in listener.
     */
    interface CaptureCallback {
        fun onCaptureFinished(isCaptureFinished: Boolean)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }
}
