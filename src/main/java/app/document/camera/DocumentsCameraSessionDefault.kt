/*
 * Runs the document-capture camera screen: it inflates the layout, binds the shared camera views,
 * and drives the overlay title, hint text and back controls from the view model's current step.
 * onCreateView binds the views and turns CameraX on when the device supports it. onViewCreated
 * builds the InstructionsController from those views. onActivityCreated then adds the frame
 * processor, the shutter click, the typeface and the LiveData observers, so every view they touch
 * already exists. onStart, onPause and onDestroyView start, stop and release the camera, and
 * onActivityResult feeds an image picked from a content URI into the same onPhotoTaken path as a
 * capture.
 */
package app.document.camera

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.NoCapture
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoFrameProcessor
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallazaSdk.R
import io.fotoapparat.result.BitmapPhoto
import app.common.view.ViewClickBinder
import app.camera.instructions.InstructionsController
import java.io.IOException

class DocumentsCameraSessionDefault : DocumentCameraFragment() {

    /**
     * Shutter button; its enabled flag follows cameraButtonsState, and it is handed to the
     * InstructionsController in setupPresenter.
     */
    private var takePictureButton: AppCompatImageButton? = null

    /**
     * Null-checked before use in setOverlayTitle; receives the bold typeface from applyTypeface.
     */
    private var overlayTitleView: TextView? = null

    /**
     * Emptied by clearBindings when the view is destroyed.
     */
    private var viewCache: HashMap<*, *>? = null

    /**
     * Called from onCreateView, so every field bound here is set before setupPresenter and the
     * observers read it.
     */
    private fun setupViews(view: View) {
        // CameraX is used only on API 21 or higher and only when the controller reports support;
        // the CameraX viewfinder is shown and the event is logged with the session token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cameraController.isCameraXSupported()) {
            cameraController.setCameraXEnabled(true)
            viewFinder = view.findViewById(R.id.camerax_view_finder)
            viewFinder?.visibility = View.VISIBLE
            resultCallback?.onResult(
                GallazaLoggingTypeEnum.CAMERALOG.tag,
                "camerax_doc_enabled",
                gallazaMainViewModel.gallazaSettings.token,
            )
        }

        overlayTitleView = view.findViewById(R.id.document_overlay_title)
        takePictureButton = view.findViewById(R.id.takePictureButton)
        backImageDefault = view.findViewById(R.id.backImage)
        backTextViewDefault = view.findViewById(R.id.back_text_view)
        cameraView = view.findViewById(R.id.gallaza_camera_view_document_camera_preview_session)
        focusView = view.findViewById(R.id.gallaza_focus_view_document_camera_session)
        imageView = view.findViewById(R.id.imageView)
        previewContainer = view.findViewById(R.id.custom_shapes)
        hintView = view.findViewById(R.id.camera_session_information_text_view)

        // The `!!` throws if the inflated layout has no custom_shapes view.
        previewContainer!!.visibility = View.VISIBLE

        // With CameraX on, the older camera preview is hidden so only the CameraX viewfinder is
        // visible.
        if (cameraController.isCameraXEnabled()) {
            cameraView!!.visibility = View.GONE
        }
    }

    /**
     * Each non-null step emission rebuilds the screen state. The instruction is set first because
     * setUpViews checks getCurrentInstruction for the passport case.
     */
    private fun observeCurrentStep() {
        gallazaMainViewModel.currentStepLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            instructionViewModel.setCurrentInstruction(it.instructionEnum)

            applyAspectRatio(it.documentCameraFrameRatio)
            setOverlayTitle(it.overlayTitle)

            // This must run before setInstructionText. It switches hintView to the
            // with-instructions TextView, and buildInstructionText picks its colors from
            // isSessionStarted.
            if (gallazaMainViewModel.shouldShowInstructions) {
                isSessionStarted = true
                hintView =
                    rootView!!.findViewById(R.id.camera_session_information_text_view_with_instructions)
            }

            setInstructionText(it.sessionInformationTitle)

            instructionView.setInstructionsExpanded(isSessionStarted)
            instructionView.applyTheme(hintView)

            sessionInformationTitle = it.sessionInformationTitle
            setUpViews(sessionInformationTitle)
            // setOnClickListener replaces any earlier listener, so repeated emissions do not stack
            // back handlers.
            setClickListeners()
        }
    }

    /**
     * A non-null string in the pair wins. Otherwise the resource id is shown, and five known step
     * ids may be replaced by an optional string looked up by name in the app package.
     */
    private fun setOverlayTitle(overlayTitle: Pair<Int, String?>) {
        if (overlayTitleView == null) return

        if (overlayTitle.second != null) {
            overlayTitleView?.text = overlayTitle.second
        } else {
            overlayTitleView?.text = resources.getString(overlayTitle.first)

            // getIdentifier returns 0 when no string has that name, so the default text set above
            // stays. For example, on the passport-front step, defining
            // gallaza_overlay_title_passport replaces the title with that string.
            when (overlayTitle.first) {
                R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_passport_front -> {
                    val id: Int = resources.getIdentifier(
                        "gallaza_overlay_title_passport", "string",
                        context!!.packageName
                    )
                    if (id != 0 && overlayTitleView != null) overlayTitleView?.text =
                        resources.getString(id)
                }

                R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_passport_cover -> {
                    val coverId: Int = resources.getIdentifier(
                        "gallaza_overlay_title_passport_cover", "string",
                        context!!.packageName
                    )
                    if (coverId != 0 && overlayTitleView != null) overlayTitleView?.text =
                        resources.getString(coverId)
                }

                R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_proof_of_address -> {
                    val utilityBillId: Int = resources.getIdentifier(
                        "gallaza_overlay_title_utility_bill", "string",
                        context!!.packageName
                    )
                    if (utilityBillId != 0 && overlayTitleView != null) overlayTitleView?.text =
                        resources.getString(utilityBillId)
                }

                R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_default_front -> {
                    val idFrontId: Int = resources.getIdentifier(
                        "front_document_element_text", "string",
                        context!!.packageName
                    )
                    if (idFrontId != 0 && overlayTitleView != null) overlayTitleView?.text =
                        resources.getString(idFrontId)
                }

                R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_default_back -> {
                    val idBackId: Int = resources.getIdentifier(
                        "back_document_element_text", "string",
                        context!!.packageName
                    )
                    if (idBackId != 0 && overlayTitleView != null) overlayTitleView?.text =
                        resources.getString(idBackId)
                }

            }
        }
    }

    /**
     * The array needs at least two entries. A zero second entry means there is no variable part,
     * so the first id is shown as plain text; otherwise only the second id's text is used, wrapped
     * by buildInstructionText.
     */
    private fun setInstructionText(instructions: IntArray) {
        if (instructions[1] == 0) {
            hintView?.text = resources.getString(instructions[0])
        } else {
            val part1: String = resources.getString(instructions[1])
            hintView?.text = buildInstructionText(part1)
        }
    }

    /**
     * Makes the hint and title visible, then shows or hides imageView from the face result state.
     * INVISIBLE keeps the view's layout space, and null values are ignored.
     */
    private fun observeImageVisibility() {
        hintView?.visibility = View.VISIBLE
        overlayTitleView?.visibility = View.VISIBLE

        gallazaMainViewModel.getFaceResultState().observe(viewLifecycleOwner) {
            if (it != null) {
                imageView.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Needs imageView, takePictureButton and backImageDefault already bound by setupViews; it runs
     * in onViewCreated, before observeCurrentStep uses instructionView.
     */
    private fun setupPresenter(view: View) {
        instructionView = InstructionsController(
            childFragmentManager,
            gallazaMainViewModel,
            view,
            viewLifecycleOwner,
            requireContext(),
            imageView,
            takePictureButton,
            getFirstChildView(),
            backImageDefault,
            instructionViewModel
        )
    }

    /**
     * Both back controls lead to the same handler.
     */
    private fun setClickListeners() {
        backTextViewDefault.setOnClickListener {
            handleBackPressed()
        }

        backImageDefault.setOnClickListener {
            handleBackPressed()
        }
    }


    /**
     * A null state is skipped; otherwise the shutter's enabled flag mirrors isButtonEnabled.
     */
    private fun observeCameraPreviewStates() {
        gallazaMainViewModel.cameraButtonsState.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            Log.d("buttonsStatesession", "$it")

            takePictureButton?.isEnabled = it.isButtonEnabled
        }
    }

    /**
     * Logs the step being left, then reports the capture as finished. The `!!` requires a listener
     * set in onAttach, so it throws when the host is not a CaptureCallback or after onDetach.
     */
    private fun handleBackPressed() {
        gallazaMainViewModel.loggingHandler?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onBackPressed - " + gallazaMainViewModel.currentDocumentType?.currentStep,
            gallazaMainViewModel.gallazaSettings.token
        )
        listener!!.onCaptureFinished(true)
    }

    /**
     * Does nothing if the shutter button was not found in the layout.
     */
    private fun bindShutterClick() {
        takePictureButton?.let { button ->
            ViewClickBinder.bindClick(
                view = button
            ) {
                resetCaptureIfAttached()
            }
        }
    }

    /**
     * The base reset runs only while the fragment is attached to an activity.
     */
    private fun resetCaptureIfAttached() {
        if (activity != null) {
            super.resetCapture()
        }
    }

    /**
     * Builds three colored pieces: the fixed leading message, the variable part padded with one
     * space on each side, and the fixed trailing message. When detached, it returns an empty
     * builder because color lookup needs the activity.
     */
    private fun buildInstructionText(part1: String): SpannableStringBuilder {
        val spannableConfiguration = SpannableStringBuilder()

        if (activity == null) {
            spannableConfiguration.append("")
            return spannableConfiguration
        }

        // Once the session has started, all three pieces share the instruction color. Before that,
        // the variable part is white between two black pieces, so it stands out.
        if (isSessionStarted) {
            val part1StartSpanString =
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.gallazaInstructionDocumentsCameraSessionInformationTextViewColor
                    )
                )
            val part1StartSpannedText = buildSpannedText(
                part1StartSpanString,
                resources.getString(R.string.gallaza_document_camera_preview_session_message_part_0_document_type_default)
            )
            spannableConfiguration.append(part1StartSpannedText)

            val part1MessageSpanString =
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.gallazaInstructionDocumentsCameraSessionInformationTextViewColor
                    )
                )
            val part1MessageSpannedText = buildSpannedText(part1MessageSpanString, " $part1 ")
            spannableConfiguration.append(part1MessageSpannedText)

            val part1EndSpanString =
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.gallazaInstructionDocumentsCameraSessionInformationTextViewColor
                    )
                )
            val part1EndSpannedText = buildSpannedText(
                part1EndSpanString,
                resources.getString(R.string.gallaza_document_camera_preview_session_message_part_2_document_type_default)
            )
            spannableConfiguration.append(part1EndSpannedText)
        } else {
            val part1StartSpanString =
                ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.gallazaBlack))
            val part1StartSpannedText = buildSpannedText(
                part1StartSpanString,
                resources.getString(R.string.gallaza_document_camera_preview_session_message_part_0_document_type_default)
            )
            spannableConfiguration.append(part1StartSpannedText)

            val part1MessageSpanString =
                ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.gallazaWhite))
            val part1MessageSpannedText = buildSpannedText(part1MessageSpanString, " $part1 ")
            spannableConfiguration.append(part1MessageSpannedText)

            val part1EndSpanString =
                ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.gallazaBlack))
            val part1EndSpannedText = buildSpannedText(
                part1EndSpanString,
                resources.getString(R.string.gallaza_document_camera_preview_session_message_part_2_document_type_default)
            )
            spannableConfiguration.append(part1EndSpannedText)
        }

        return spannableConfiguration
    }

    /**
     * The span covers the whole string, so "abc" gets the color over 0..3. EXCLUSIVE_EXCLUSIVE
     * stops text later inserted at either edge from taking that color.
     */
    private fun buildSpannedText(
        spanString: ForegroundColorSpan,
        messagePart: String
    ): SpannableString {
        val spannedText = SpannableString(messagePart)
        spannedText.setSpan(
            spanString,
            0,
            spannedText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannedText
    }

    /**
     * Only the bold typeface is applied, to the title, the current hint view and the back text;
     * nothing changes when it is null.
     */
    private fun applyTypeface(
        regularTypeface: Typeface?,
        boldTypeface: Typeface?,
    ) {
        if (boldTypeface == null) return

        overlayTitleView?.typeface = boldTypeface
        hintView?.typeface = boldTypeface
        backTextViewDefault.typeface = boldTypeface
    }

    /**
     * The layout is inflated without attaching to the container, and setupViews runs before
     * returning so the fields are ready for onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.gallaza_document_camera_preview_session_fragment_with_instructions,
            container, false
        )
        setupViews(rootView!!)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with setCameraActive(false) in onPause.
        gallazaMainViewModel.setCameraActive(true)
        setupPresenter(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host becomes the capture listener only if it implements CaptureCallback; otherwise
        // listener is left unchanged.
        if (context is DocumentCameraFragment.CaptureCallback) {
            listener = context
        }

        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()

        if (listener != null) {
            listener = null
        }
    }

    /**
     * The observers are registered last, after the frame processor, the shutter binding and the
     * typeface are in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        frameProcessor = PhotoFrameProcessor(activity)
        bindShutterClick()

        // The typeface step is skipped when the controller has no settings.
        if (GallazaController.getInstance().settings != null) {
            val settings = GallazaController.getInstance().settings!!
            applyTypeface(settings.customRegularFont, settings.customBoldTypeFace)
        }

        observeImageVisibility()
        observeCameraPreviewStates()
        observeCurrentStep()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyDocumentCameraSession")

        // Logs the step that was active when the fragment was destroyed.
        resultCallback?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onDestroy - " + gallazaMainViewModel.currentDocumentType?.currentStep,
            gallazaMainViewModel.gallazaSettings.token
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops the preview while the screen is not visible.
        fotoapparat?.stop()

        // A null token removes every pending callback and message on postHandler, so none run
        // after pausing.
        postHandler.removeCallbacksAndMessages(null)
        gallazaMainViewModel.isLanguageSelectionVisible = false
        gallazaMainViewModel.setCameraActive(false)
        LoggingHelper.LogLifecycleInfo("onPauseDocumentCameraSession")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopDocumentCameraSession")
    }

    /**
     * Camera views are hidden first, and the camera is reinitialized only when permissions are
     * already granted.
     */
    override fun onStart() {
        super.onStart()
        showCameraViews(false)

        if (isPermissionsGranted) {
            reinitializeCamera()
        }

        LoggingHelper.LogLifecycleInfo("onStartDocumentCameraSession")
    }

    override fun onDestroyView() {
        LoggingHelper.onDestroyView(DocumentsCameraSessionDefault::class.java.simpleName)

        // The pre-draw listener is removed from the root view's tree before the base teardown,
        // then dropped.
        if (preDrawListener != null) {
            rootView?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        }

        preDrawListener = null
        super.onDestroyView()

        // Instruction resources and camera references are released after the base teardown.
        instructionView.releaseResources()
        focusView = null
        cameraView = null
        fotoapparat = null
        releaseCamera()

        (activity as GallazaMainActivity).setSupportActionBar(null)

        if (previewContainer != null) {
            // Walk backwards so removals do not shift the children still to visit
            for (i in previewContainer!!.childCount - 1 downTo 0) {
                // Only non-null children are removed.
                if (previewContainer!!.getChildAt(i) != null) {
                    previewContainer!!.removeViewAt(i)
                }
            }
            previewContainer = null
        }

        // Runs last, after all views have been released.
        clearBindings()
    }

    /**
     * Back controls show only before the session starts. The passport instruction forces the
     * started state regardless of the earlier branch.
     */
    override fun setUpViews(sessionInformationTitle: IntArray?) {
        if (isSessionStarted) {
            backImageDefault.visibility = View.GONE
            backTextViewDefault.visibility = View.GONE
        } else {
            backImageDefault.visibility = View.VISIBLE
            backTextViewDefault.visibility = View.VISIBLE
        }

        if (instructionViewModel.getCurrentInstruction() == InstructionEnum.PASSPORT) {
            isSessionStarted = true
            backImageDefault.visibility = View.GONE
            backTextViewDefault.visibility = View.GONE
            // The plain hint view is hidden and hintView is switched to the with-instructions
            // view. The text is then rebuilt there, now in started colors because isSessionStarted
            // is true.
            hintView = rootView!!.findViewById(R.id.camera_session_information_text_view)
            hintView?.visibility = View.GONE
            hintView =
                rootView!!.findViewById(R.id.camera_session_information_text_view_with_instructions)
            hintView?.visibility = View.VISIBLE
            if (sessionInformationTitle != null) {
                setInstructionText(sessionInformationTitle)
            }
            // This sets only the base text color; ForegroundColorSpans already in the text still
            // decide the color of the ranges they cover.
            hintView?.setTextColor(
                resources.getColor(R.color.gallazaInstructionDocumentsCameraSessionInformationTextViewColor)
            )
        }

        // The base setup runs after this class has set visibility and hintView.
        super.setUpViews(sessionInformationTitle)
    }

    /**
     * Every request and result code is handled the same way: any returned data URI is decoded into
     * a bitmap and passed to onPhotoTaken with rotation 0. On IOException the trace is printed and
     * no photo is delivered.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        val resultUri: Uri? = data?.getData()
        if (activity != null && resultUri != null) {
            try {
                val imageBitmap =
                    MediaStore.Images.Media.getBitmap(activity!!.contentResolver, resultUri)
                onPhotoTaken(BitmapPhoto(imageBitmap, 0), NoCapture)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    // Clears the cached view lookups
    override fun clearBindings() {
        viewCache?.clear()
    }
}
