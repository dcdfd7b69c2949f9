/*
 * Shows a face camera preview with an instruction overlay, building on FaceCameraFragment and
 * filling the view fields it inherits. onCreateView inflates the layout and binds the views, and
 * it switches to the CameraX viewfinder when the controller allows it. onViewCreated then builds
 * the InstructionsController from those views, so the binding step must run first.
 * onActivityCreated wires up the LiveData observers: the current step sets the instruction mode
 * (processingEnabled), which text view shows information, the text colours and the expansion of
 * the instructions; the buttons state enables the capture button. The camera is built in onStart,
 * stopped in onPause and released in onDestroyView.
 */
package app.camera.capture2

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.camerasession.ui.model.CameraButtonsState
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.NoCapture
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallazaSdk.R

import io.fotoapparat.result.BitmapPhoto

import app.common.view.bindClick
import app.camera.config.BitmapScaler
import app.camera.instructions.InstructionsController

class FaceCameraPreviewFragment : FaceCameraFragment() {

    /**
     * Bound in bindViews and set to null in onDestroyView. Its enabled state comes from
     * cameraButtonsState, finishFaceCapture turns it off, and a click on it runs retryCapture.
     */
    internal var captureButton: AppCompatImageButton? = null

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Kept in the inherited overlayView because the step observer later looks up the
        // information text views inside it.
        overlayView = inflater.inflate(R.layout.gallaza_face_camera_preview_session_fragment_with_instructions, container, false)
        bindViews(overlayView!!)

        return overlayView
    }

    private fun bindViews(view: View) {
        val backTextViewDefault = view.findViewById<TextView>(R.id.back_text_view)
        this.backTextViewDefault = backTextViewDefault
        var backImageDefault= view.findViewById<ImageView>(R.id.backImage)
        this.backImageDefault = backImageDefault
        captureButton = view.findViewById(R.id.takePictureButton)
        view.findViewById<TextView>(R.id.document_overlay_title)
        val faceShoulderOverlay = view.findViewById<ImageView>(R.id.face_shoulder_overlay)
        imageView = view.findViewById<ImageView>(R.id.imageView)
        val livenessMask = view.findViewById<View>(R.id.gallaza_view_instructions_liveness_mask_preview)
        instructionLivenessPreviewMask = livenessMask
        cameraView = view.findViewById(R.id.gallaza_camera_view_face_camera_preview_session)
        livenessPreviewMask = view.findViewById(R.id.gallaza_view_liveness_mask_preview)
        // CameraX is used only on API 21 or higher and only when the controller reports support.
        // In that case the viewfinder is shown and a camera log event carrying the settings token
        // is sent through resultCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cameraController.isCameraXSupported()) {
            cameraController.setCameraXEnabled(true)
            viewFinder = view.findViewById(R.id.camerax_view_finder)
            if (viewFinder != null) {
                viewFinder!!.visibility = View.VISIBLE
            }
            resultCallback?.onResult(GallazaLoggingTypeEnum.CAMERALOG.tag, "camerax_face_enabled", gallazaMainViewModel.gallazaSettings.token)
        }
        // This checks whether CameraX is enabled, not whether it is supported, so the old camera
        // view is hidden whenever the controller is in CameraX mode.
        if (cameraController.isCameraXEnabled()) {
            cameraView!!.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onPause sets this flag back to false.
        gallazaMainViewModel.setCameraActive(true)
        // Needs imageView, captureButton and backImageDefault, which bindViews has already filled.
        initPreviewPresenter(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeInitialLoading()
        frameProcessor = BitmapScaler(activity)
        // Sets the capture button's click to retryCapture. If captureButton was not found in the
        // layout, no listener is attached.
        observeLivenessResult()
        // Typefaces are applied only when the controller holds settings.
        if (GallazaController.getInstance().settings != null) {
            val gallazaSettings = GallazaController.getInstance().settings
            applyTypefaces(
                gallazaSettings.customRegularFont,
                gallazaSettings.customBoldTypeFace
            )
        }
        livenessesViewModel.sessionResponse.observe(
            viewLifecycleOwner,
            FaceSessionObserver(this)
        )
        // Both back controls go through startFrameProcessing, which logs the current step and then
        // calls the activity's onBackPressed.
        backImageDefault?.setOnClickListener {
            startFrameProcessing()
        }
        backTextViewDefault?.setOnClickListener() {
            startFrameProcessing()
        }
        // Registration order: CameraX binding, then button state, then the step observer, then
        // recording states.
        bindCameraX()
        observeCaptureButtonState()
        startRecordingIfRequired()
        observeRecordingStates()
        LoggingHelper.LogLifecycleInfo("onFaceSessionActivityCreated")
    }

    override fun finishFaceCapture() {
        // Disabled before the base class finishes the capture, so the button cannot be tapped
        // again during that work.
        captureButton?.setEnabled(false)
        super.finishFaceCapture()
    }

    private fun startRecordingIfRequired() {
        // Runs again for every step emitted while the view lifecycle is active, and null steps are
        // ignored. Each run sets up the overlay again for that step.
        gallazaMainViewModel.currentStepLiveData.observe(
            viewLifecycleOwner,
            Observer { currentStepUIViewModel ->
                if (currentStepUIViewModel != null) {
                    instructionViewModel.currentInstruction =
                        currentStepUIViewModel.instructionEnum
                    // In instruction mode, processingEnabled is true, the "_with_instructions"
                    // text view is used and both back controls are hidden. Otherwise the plain
                    // text view is used and the back controls are shown. errorText has to be
                    // chosen here, before setInstructionText, updateTextColors and applyFaceTheme
                    // use it.
                    if (gallazaMainViewModel.shouldShowInstructions) {
                        processingEnabled = true
                        errorText =
                            overlayView!!.findViewById(R.id.camera_session_information_text_view_with_instructions)
                        if (backImageDefault != null) {
                            backImageDefault?.visibility = View.GONE
                        }
                        if (backTextViewDefault != null) {
                            backTextViewDefault?.visibility = View.GONE
                        }

                    } else {
                        processingEnabled = false
                        errorText =
                            overlayView!!.findViewById(R.id.camera_session_information_text_view)
                        backImageDefault?.visibility = View.VISIBLE
                        backTextViewDefault?.visibility = View.VISIBLE
                    }
                    setInstructionText(currentStepUIViewModel.sessionInformationTitle)
                    applyDocumentFrameRatio(currentStepUIViewModel.documentCameraFrameRatio)
                    updateTextColors()
                    // The instructions are expanded only while processingEnabled is true.
                    instructionView.setInstructionsExpanded(processingEnabled)
                    instructionView.applyFaceTheme(errorText)
                }
            })
    }

    /**
     * The array must have at least two entries. When index 1 is 0, index 0 is shown as plain text;
     * otherwise the string at index 1 is wrapped by buildSessionInfoText. For example, {titleA, 0}
     * shows titleA, and {titleA, titleB} shows part_0 + " titleB " + part_2.
     */
    private fun setInstructionText(informationTitles: IntArray) {
        if (informationTitles[1] == 0) {
            if (errorText != null) {
                errorText!!.text = resources.getString(informationTitles[0])
            }
        } else {
            if (errorText != null) {
                errorText!!.text =
                    buildSessionInfoText(resources.getString(informationTitles[1]))
            }
        }
    }

    private fun initPreviewPresenter(view: View) {
        // The eighth argument is passed as null. The controller is released in onDestroyView.
        instructionView = InstructionsController(
            childFragmentManager, gallazaMainViewModel,
            view, viewLifecycleOwner, requireContext(), imageView,
            captureButton, null, backImageDefault, instructionViewModel
        )

    }

    private fun applyDocumentFrameRatio(ratio: Float) {
        applyImageMargins(ratio);
    }

    /**
     * Null states are skipped, and the button's enabled flag follows isTakePictureEnabled.
     */
    private fun observeCaptureButtonState() {
        gallazaMainViewModel.cameraButtonsState.observe(viewLifecycleOwner, androidx.lifecycle.Observer { state: CameraButtonsState? ->
            if (state == null) {
                return@Observer
            }
            Log.d("buttonsStatesession", state.toString())

            if (captureButton != null) {
                captureButton!!.isEnabled = state.isTakePictureEnabled()
            }
        })
    }

    private fun observeLivenessResult() {
        captureButton?.let { button ->
            bindClick(button) {
                retryCapture()
            }
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    private fun retryCapture() {
        if (activity == null) {
            return
        }
        restartFrameCapture()
    }

    /**
     * Builds three coloured segments: the part_0 string, the given string padded with a space on
     * each side, and the part_2 string. When the fragment is detached it returns an empty builder.
     * With processing on, all three segments use the instruction face colour; otherwise they are
     * black, white and black.
     */
    private fun buildSessionInfoText(string: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        if (activity == null) {
            builder.append("")
            return builder
        }
        if (processingEnabled) {
            val orangeSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaInstructionFaceCameraSessionInformationTextViewColor
                )
            )
            builder.append(
                createSpannedText(
                    orangeSpan,
                    resources.getString(R.string.gallaza_document_camera_preview_session_message_part_0_document_type_default)
                )
            )
            val whiteSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaInstructionFaceCameraSessionInformationTextViewColor
                )
            )
            builder.append(createSpannedText(whiteSpan, " $string "))
            val blackSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaInstructionFaceCameraSessionInformationTextViewColor
                )
            )
            builder.append(
                createSpannedText(
                    blackSpan,
                    resources.getString(R.string.gallaza_document_camera_preview_session_message_part_2_document_type_default)
                )
            )
        } else {
            val orangeSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaBlack
                )
            )
            builder.append(
                createSpannedText(
                    orangeSpan,
                    resources.getString(R.string.gallaza_document_camera_preview_session_message_part_0_document_type_default)
                )
            )
            val whiteSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaWhite
                )
            )
            builder.append(createSpannedText(whiteSpan, " $string "))
            val blackSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaBlack
                )
            )
            builder.append(
                createSpannedText(
                    blackSpan,
                    resources.getString(R.string.gallaza_document_camera_preview_session_message_part_2_document_type_default)
                )
            )
        }
        return builder
    }

    private fun createSpannedText(
        colorSpan: ForegroundColorSpan,
        originalText: String
    ): SpannableString {
        val spanText = SpannableString(originalText)
        // The span covers the whole text. SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at
        // either end does not take this colour.
        spanText.setSpan(colorSpan, 0, spanText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanText
    }

    // Only the bold typeface is applied, to both the back label and the information text
    private fun applyTypefaces(regularTypeface: Typeface?, boldTypeface: Typeface?) {
        if (boldTypeface == null) {
            return
        }
        backTextViewDefault?.setTypeface(boldTypeface)
        errorText?.setTypeface(boldTypeface)
    }

    /**
     * Does nothing when detached. In instruction mode only errorText is recoloured; otherwise the
     * back label and errorText get the non-instruction colours.
     */
    private fun updateTextColors() {
        if (activity == null) {
            return
        }
        if (processingEnabled) {
            if (errorText != null) {
                errorText!!.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.gallazaInstructionFaceCameraSessionInformationTextViewColor
                    )
                )
            }
        } else {
            if (backTextViewDefault != null) {
                backTextViewDefault!!.setTextColor(
                    resources.getColor(R.color.gallazaFaceSessionBackTextViewColor)
                )
            }
            if (errorText != null) {
                errorText!!.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.gallazaFaceCameraSessionInformationTextViewColor
                    )
                )
            }
        }
    }

    private fun startFrameProcessing() {
        // The log message carries the current step of the document type, or "null" if there is
        // none.
        gallazaMainViewModel.loggingHandler?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag, "onBackPressed - " + gallazaMainViewModel.currentDocumentType?.currentStep,
            gallazaMainViewModel.gallazaSettings.token
        )

        (activity as GallazaMainActivity)
            .onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyFaceCameraSessionFragment")
        // Logs the destruction together with the current step and the settings token.
        resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag, "onDestroy - " + gallazaMainViewModel.currentDocumentType?.currentStep,
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera, then clears the recording, language selection and camera active flags
        // in the view model.
        if (fotoapparat != null) {
            fotoapparat!!.stop()
        }
        gallazaMainViewModel.setRecordingActive(false)
        gallazaMainViewModel.isLanguageSelectionVisible = false
        gallazaMainViewModel.setCameraActive(false)
        LoggingHelper.LogLifecycleInfo("onPauseFaceCameraSessionFragment")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopFaceCameraSessionFragment")
    }

    override fun onStart() {
        super.onStart()
        // The camera object is built again on each start because onDestroyView sets it to null.
        // The camera is initialised only when permissions are granted.
        buildFotoapparat()
        if (isPermissionsGranted) {
            initCamera()
        }
        LoggingHelper.LogLifecycleInfo("onStartFaceCameraSessionFragment")
    }

    override fun onDestroyView() {
        LoggingHelper.onDestroyView(FaceCameraPreviewFragment::class.java.simpleName)
        super.onDestroyView()
        // Releases the instruction controller and drops view and camera references. Removing all
        // callbacks from both handlers stops any queued runnable from touching released views.
        dismissErrorDialog()
        instructionView.releaseResources()
        cameraView = null
        fotoapparat = null
        updatePermissionsState()
        captureButton = null
        (activity as GallazaMainActivity).setSupportActionBar(null)
        overlayView = null
        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with no data or no URI is ignored.
        val uri = if (data == null) null else data.data
        if (activity != null && uri != null) {
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(
                    activity!!.contentResolver,
                    uri
                )
                // The picked image is passed on with a rotation of 0 and marked as PICKED_PHOTO,
                // so it goes through the same onFacePhotoCaptured path as a camera shot.
                onFacePhotoCaptured(BitmapPhoto(bitmap, 0), NoCapture.PICKED_PHOTO)
            } catch (e: Exception) {
            }
        }
    }
}
