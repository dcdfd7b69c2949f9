/*
 * Runs the document capture screen: it inflates the preview layout, binds its views, chooses
 * between CameraX and the older camera view, then reacts to view-model LiveData for the current
 * step, image visibility, preview state and upload availability. Views are bound in onCreateView,
 * the instructions controller is built in onViewCreated, and buttons, typeface and observers are
 * set up in onActivityCreated, so by the time observers fire the views and instructionView are
 * already assigned. The system back callback and both on-screen back controls call
 * handleBackPressed, which asks a use case whether to leave the whole flow or report the capture
 * as finished. onPause stops the camera and pending posts, onStart restarts the camera when
 * permissions are granted, and onDestroyView detaches the pre-draw listener, drops view and camera
 * references and empties the preview container.
 */
package app.document.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.camerasession.ui.model.CameraPreviewState
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoFrameProcessor
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.CurrentStepUIViewModel
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepTextViewModel
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepTextViewModelStepIsDefined
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepTextViewModelStepIsNotDefined
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallazaSdk.R
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import app.camera.instructions.InstructionsController
import app.common.view.ViewClickBinder

/**
 * Extends DocumentCameraFragment: fields such as cameraController, rootView, hintView,
 * previewContainer, listener and postHandler come from that base and are assigned or read here,
 * and the host activity is cast to GallazaMainActivity in several places.
 */
class DocumentCameraSessionFragment : DocumentCameraFragment() {

    private lateinit var ivUpload: AppCompatImageView
    private lateinit var fabTakePhoto: ImageView
    private lateinit var ivTakePhotoPreviousImage: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var appBarLayout: AppBarLayout
    /**
     * Torch flag flipped only by toggleTorch; it starts false and nothing here saves or restores
     * it.
     */
    private var isFlashEnabled = false
    private val mOnBackPressedCallback: OnBackPressedCallback
    private var ivFlash: ImageView? = null

    /**
     * Returns the one callback built in init; it is created enabled, so while registered it takes
     * every system back press.
     */
    override val backCallback: OnBackPressedCallback get() {
        return mOnBackPressedCallback
    }

    init {
        // Assigned in init because the val has no initializer; the callback only forwards to
        // handleBackPressed.
        mOnBackPressedCallback = object : OnBackPressedCallback(true) {
            @SuppressLint("LongLogTag")
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
    }

    /**
     * Must run before any lateinit field such as tvTitle, fabTakePhoto or ivUpload is read, or
     * Kotlin throws UninitializedPropertyAccessException; onCreateView calls it right after
     * inflating.
     */
    private fun bindViews(view: View) {
        // CameraX is used only on API 21 and above and when the controller reports support; the
        // choice is stored in the controller and read back at the end of this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cameraController.isCameraXSupported()) {
            cameraController.setCameraXEnabled(true)
            viewFinder = view.findViewById(R.id.camerax_view_finder)
            viewFinder?.setVisibility(View.VISIBLE)
            // Records that CameraX was enabled for this session, tagged with the settings token.
            resultCallback?.log(
                GallazaLoggingTypeEnum.CAMERALOG.tag,
                "camerax_doc_enabled",
                gallazaMainViewModel.gallazaSettings.token
            )
        }
        ivFlash = view.findViewById(R.id.gallaza_imageview_camera_preview_session_toggle_flash)
        val bvHolder: View =
            view.findViewById(R.id.gallaza_view_camera_preview_session_bottom_action_buttons)
        appBarLayout = view.findViewById(R.id.gallaza_appbarlayout_common)
        // Raises the app bar above its sibling views so the camera preview does not cover it.
        appBarLayout.bringToFront()
        ivUpload = view.findViewById(R.id.gallaza_imageview_camera_preview_session_upload_photo)
        fabTakePhoto = view.findViewById(R.id.gallaza_fab_camera_preview_session_take_photo)
        ivTakePhotoPreviousImage =
            view.findViewById(R.id.gallaza_imageview_camera_preview_session_take_photo_icon)
        val ivHelp: AppCompatImageView =
            view.findViewById(R.id.gallaza_imageview_camera_preview_session_take_photo_icon)
        tvTitle =
            view.findViewById(R.id.gallaza_textview_camera_session_instructions_information_title)
        // The back image and back title are base-class fields; setClickListeners later wires both
        // to handleBackPressed.
        backImageDefault = view.findViewById(R.id.gallaza_imageview_common_back_button)
        backTextViewDefault = view.findViewById(R.id.gallaza_textview_camera_session_back_title)
        cameraView = view.findViewById(R.id.gallaza_cameraview_document_camera_preview_session)
        focusView = view.findViewById(R.id.gallaza_focusview_document_camera_preview_session)
        imageView =
            view.findViewById(R.id.gallaza_imageview_camera_preview_session_placeholder_for_cropping)
        previewContainer =
            view.findViewById(R.id.gallaza_relativelayout_document_camera_preview_session_customviewholder)
        // The holder sizes to its content.
        setCustomViewHolderHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        // First binding of hintView; observeCurrentStep and setUpViews later point it at the
        // description text view instead.
        hintView = view.findViewById(R.id.camera_session_information_text_view)


        // Throws if the layout lacks the holder, since the preview container is required from here
        // on.
        previewContainer!!.setVisibility(View.VISIBLE)
        // With CameraX the viewFinder shown above takes over, so the legacy camera view is removed
        // from layout.
        if (cameraController.isCameraXEnabled()) {
            cameraView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Every non-null step emission reapplies instruction, title, frame ratio, hint text and
     * instruction-view state, then reruns setUpViews and the click listeners, so all of this runs
     * once per step, not once per view.
     */
    private fun observeCurrentStep() {
        gallazaMainViewModel.currentStepLiveData
            .observe(getViewLifecycleOwner(), Observer<CurrentStepUIViewModel?> { viewModel: CurrentStepUIViewModel? ->
                if (viewModel == null) {
                    return@Observer
                }
                instructionViewModel.setCurrentInstruction(viewModel.getInstructionEnum())
                setStepTitle(viewModel.getCameraSessionTitleV2())
                applyAspectRatio(viewModel.getDocumentCameraFrameRatio())
                // Only ever sets the flag to true here, so a true value from an earlier step
                // carries over to later ones.
                if (gallazaMainViewModel.shouldShowInstructions) {
                    isSessionStarted = true
                }
                // Safe to dereference because the observer is bound to the view lifecycle, and
                // rootView is set in onCreateView before that lifecycle starts.
                hintView = rootView!!.findViewById(R.id.gallaza_textview_camera_session_instructions_information_description)
                showInformationDescription()
                instructionView.setInstructionsExpanded(isSessionStarted)
                instructionView.applyTheme(hintView)
                // Stored in the base-class field before being passed on, so later code reading
                // that field sees the current step's value.
                sessionInformationTitle = viewModel.getSessionInformationTitle()
                setUpViews(sessionInformationTitle)
                // setOnClickListener replaces any earlier listener, so repeating this on every
                // emission leaves one listener per view.
                setClickListeners()
            }
            )
    }

    private fun showInformationDescription() {
        hintView?.setText(
            getString(R.string.gallaza_document_camera_preview_session_view_information_description_v2)
        )
    }


    /**
     * A defined step resolves its string resource, an undefined step uses its preformatted text,
     * and any other subtype leaves the current title unchanged.
     */
    private fun setStepTitle(progressTitle: IdentificationStepTextViewModel) {
        if (progressTitle is IdentificationStepTextViewModelStepIsDefined) {
            val progressTitleResId = progressTitle.resTitle
            tvTitle.text = resources.getString(progressTitleResId)
        } else if (progressTitle is IdentificationStepTextViewModelStepIsNotDefined) {
            tvTitle.text = progressTitle.customFormattedUnknownStepTitle
        }
    }

    /**
     * Shows hintView up front, then mirrors the boolean onto imageView; false uses INVISIBLE
     * rather than GONE, so the cropping placeholder keeps its layout space.
     */
    private fun observeImageVisibility() {
        hintView?.setVisibility(View.VISIBLE)
        gallazaMainViewModel.getImageVisibilityLiveData().observe(
            getViewLifecycleOwner(),
            Observer<Boolean?> { isVisible ->
                if (isVisible == null) {
                    return@Observer
                }
                imageView.setVisibility(if (isVisible) View.VISIBLE else View.INVISIBLE)
            })
    }

    /**
     * Has to exist before the step observer fires, because that observer calls instructionView;
     * onViewCreated runs before onActivityCreated, which registers the observer, so this order
     * holds.
     */
    private fun initPresenter(view: View) {
        instructionView = InstructionsController(
            childFragmentManager,
            gallazaMainViewModel,
            view,
            viewLifecycleOwner,
            requireContext(),
            imageView,
            null,
            getFirstChildView(),
            backImageDefault,
            instructionViewModel
        )
    }

    private fun setClickListeners() {
        backTextViewDefault.setOnClickListener(View.OnClickListener {
            handleBackPressed()
        })
        backImageDefault.setOnClickListener(View.OnClickListener {
            handleBackPressed()
        })
    }

    /**
     * Each preview state picks focused or unfocused colours. Example: an unfocused state gives the
     * unfocused background (API 21+ only), the unfocused tint on both the thumbnail and the
     * button, and enables the button. A focused state gives the focused colours and disables it.
     */
    private fun observeCameraPreviewStates() {
        gallazaMainViewModel.getCameraPreviewStateLiveData().observe(
            getViewLifecycleOwner(),
            Observer<CameraPreviewState?> { state ->
                if (state == null) {
                    return@Observer
                }
                Log.d("buttonsStatesession", state.toString())
                if (state.isUnfocused()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fabTakePhoto.backgroundTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.gallazaDocumentCameraPreviewSessionTakePhotoButtonUnFocusedBackgroundColor
                                )
                            )
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fabTakePhoto.backgroundTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.gallazaDocumentCameraPreviewSessionTakePhotoButtonFocusedBackgroundColor
                                )
                            )
                    }
                }
                // Unlike the background tint above, the image tint and colour filter are applied
                // on every API level.
                val cardCaptureButtonTintColor = if (state.isUnfocused()) R.color.gallazaDocumentCameraPreviewSessionTakePhotoButtonUnFocusedTintColor else R.color.gallazaDocumentCameraPreviewSessionTakePhotoButtonFocusedTintColor
                setTakePhotoTint(ivTakePhotoPreviousImage, cardCaptureButtonTintColor)
                fabTakePhoto.setColorFilter(ContextCompat.getColor(requireContext(), cardCaptureButtonTintColor))
                fabTakePhoto.setEnabled(state.isUnfocused())
            }
        )
        // Separate stream that only toggles whether the upload button accepts clicks; its
        // visibility is handled by updateUploadButtonVisibility.
        gallazaMainViewModel.getDocumentCaptureLiveData().observe(
            getViewLifecycleOwner(),
            Observer<Boolean?> { isEnabled ->
                if (isEnabled == null) {
                    return@Observer
                }
                ivUpload.setEnabled(isEnabled)
            }
        )
    }

    /**
     * Resolves the colour through the thumbnail's own context, so it works without reading the
     * fragment's context.
     */
    private fun setTakePhotoTint(thumbnailView: ImageView, @ColorRes colorRes: Int) {
        ImageViewCompat.setImageTintList(
            thumbnailView,
            ColorStateList.valueOf(ContextCompat.getColor(thumbnailView.context, colorRes))
        )
    }

    /**
     * Called once from onActivityCreated, after bindViews has assigned fabTakePhoto and ivUpload.
     */
    private fun setupActionButtons() {
        ViewClickBinder.bindClick(
            fabTakePhoto,
            { this.applyFocusedStyle() }
        )
        ViewClickBinder.bindClick(
            ivUpload,
            {
                // Clears all queued runnables and messages on postHandler so they cannot run while
                // the gallery picker is open.
                postHandler.removeCallbacksAndMessages(null)
                if (activity != null) {
                    // Ends the loading state and flags the upload, then hides the app bar before
                    // handing off to the picker.
                    gallazaMainViewModel.setSessionLoading(false)
                    gallazaMainViewModel.setUploadRequested(true)
                    val pickIntent =
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    (activity as GallazaMainActivity).setAppBarVisible(false)
                    // The request goes through the activity's startActivityForResult, so the
                    // picked image returns to the activity's onActivityResult with this code, not
                    // to this fragment.
                    val CAMERAX_INTENT_REQUEST: Int = 103
                    activity?.startActivityForResult(pickIntent, CAMERAX_INTENT_REQUEST)
                }
            }
        )
        // The flash button is nullable, so the torch toggle is bound only when the layout provides
        // it.
        ivFlash?.let { flashView ->
            ViewClickBinder.bindClick(
                flashView, { this.toggleTorch() }
            )
        }
    }

    /**
     * Click handler for the take-photo button: paints the focused tint and background on API 21+,
     * then calls resetCapture only while the fragment is still attached.
     */
    private fun applyFocusedStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTakePhotoTint(
                ivTakePhotoPreviousImage,
                R.color.gallazaDocumentCameraPreviewSessionTakePhotoButtonFocusedTintColor
            )
            fabTakePhoto.backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gallazaDocumentCameraPreviewSessionTakePhotoButtonFocusedBackgroundColor
                    )
                )
        }
        if (activity != null) {
            resetCapture()
        }
    }

    /**
     * Flips the flag and pushes the new torch state to both camera backends; a backend whose
     * reference is null is skipped by the safe call. Example: flag false becomes true, fotoapparat
     * gets torch() and CameraX gets enableTorch(true).
     */
    private fun toggleTorch() {
        if (!isFlashEnabled) {
            isFlashEnabled = true
            fotoapparat?.updateConfiguration(UpdateConfiguration(torch()))
            cameraControl?.enableTorch(true)
        } else {
            isFlashEnabled = false
            fotoapparat?.updateConfiguration(UpdateConfiguration(off()))
            cameraControl?.enableTorch(false)
        }
    }

    private fun handleBackPressed() {
        // Logs the back press with the current document step and token before the use case picks
        // an action.
        gallazaMainViewModel.loggingHandler?.log(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onBackPressed - " + gallazaMainViewModel.currentDocumentType
                ?.getCurrentStep(),
            gallazaMainViewModel.gallazaSettings
                .token
        )
        // The use case decides the back result: CloseSDK closes the whole activity, and every other
        // action reports the capture as finished with true to the host listener.
        val action: HandleBackActionFromCameraSessionEnum = gallazaMainViewModel.cameraSessionBackActionUseCase.execute()
        when (action) {
            // This cast assumes the fragment is hosted by GallazaMainActivity.
            HandleBackActionFromCameraSessionEnum.CloseSDK -> (activity as GallazaMainActivity).exitFlow()
            else -> listener!!.onCaptureFinished(true)
        }
    }

    /**
     * Does nothing when no bold typeface is configured; otherwise applies bold to the hint and
     * back title.
     */
    private fun applyTypeface(regularTypeface: Typeface?, boldTypeface: Typeface?) {
        if (null == boldTypeface) return
        // Applies to whichever view hintView points at during onActivityCreated; a view that
        // setUpViews or the step observer switches hintView to later does not get this typeface
        // here.
        hintView?.setTypeface(boldTypeface)
        backTextViewDefault.typeface = boldTypeface
    }

    /**
     * Without partner info, or when canUpload is false, the upload button is removed from layout.
     * Called from onViewCreated and again from setUpViews, so it catches partner info that arrives
     * later.
     */
    private fun updateUploadButtonVisibility() {
        if (activity == null) return
        val partnerInfo: PartnerInfo? = gallazaMainViewModel.partnerInfo
        if (partnerInfo == null || !partnerInfo.canUpload) {
            ivUpload.visibility = View.GONE
        } else {
            ivUpload.visibility = View.VISIBLE
        }
    }

    /**
     * For the passport instruction, hides the default hint, switches hintView to the description
     * view with its colour and marks the session started; base setup and the upload-button check
     * then run for every instruction.
     */
    override fun setUpViews(sessionInformationTitle: IntArray?) {
        if (instructionViewModel.getCurrentInstruction() == InstructionEnum.PASSPORT) {
            isSessionStarted = true
            hintView = rootView!!.findViewById(R.id.camera_session_information_text_view)
            hintView?.setVisibility(View.GONE)
            hintView = rootView!!.findViewById(R.id.gallaza_textview_camera_session_instructions_information_description)
            hintView?.setVisibility(View.VISIBLE)
            showInformationDescription()
            hintView?.setTextColor(resources.getColor(R.color.gallazaInstructionDocumentsCameraSessionInformationTextViewColor))
        }
        super.setUpViews(sessionInformationTitle)
        updateUploadButtonVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        rootView =
            inflater.inflate(
                R.layout.gallaza_fragment_document_camera_preview_session_v2,
                container,
                false
            )
        // Binding here, before returning, makes the lateinit views ready for onViewCreated and
        // onActivityCreated.
        bindViews(rootView!!)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the session as loading; tapping upload sets it back to false.
        gallazaMainViewModel.setSessionLoading(true)
        initPresenter(view)
        updateUploadButtonVisibility()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements CaptureCallback; handleBackPressed
        // relies on it for every action other than CloseSDK.
        if (context is CaptureCallback) {
            listener = context
        }
        super.onAttach(context)
    }

    override fun onDetach() {
        // Clears the host reference so the detached fragment does not hold the activity.
        super.onDetach()
        if (listener != null) {
            listener = null
        }
    }

    /**
     * Order matters: the frame processor and buttons are set up before the observers start, so the
     * first LiveData delivery finds every view ready.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        frameProcessor = PhotoFrameProcessor(activity)
        setupActionButtons()
        // Settings come from the global controller and may be null, in which case the default
        // typefaces stay.
        var SDKController = GallazaController.getInstance()
        var gallazaSettings = SDKController.getSettings()
        if (null != gallazaSettings) {
            applyTypeface(gallazaSettings.customRegularFont, gallazaSettings.customBoldTypeFace)
        }
        observeImageVisibility()
        observeCameraPreviewStates()
        observeCurrentStep()
        // Starts the base class's own observers after this fragment's three.
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyDocumentCameraSession")
        // Logs destruction with the current document step and token.
        resultCallback?.log(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onDestroy - " + gallazaMainViewModel.currentDocumentType
                ?.getCurrentStep(),
            gallazaMainViewModel.gallazaSettings
                .token
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops the fotoapparat camera and queued posts so nothing captures or fires while the
        // screen is paused.
        fotoapparat?.stop()
        postHandler.removeCallbacksAndMessages(null)
        gallazaMainViewModel.isLanguageSelectionVisible = false
        // Tells the view model the camera is inactive and clears the language-selection flag.
        gallazaMainViewModel.setCameraActive(false)
        LoggingHelper.LogLifecycleInfo("onPauseDocumentCameraSession")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopDocumentCameraSession")
    }

    override fun onStart() {
        super.onStart()
        // Keeps the camera views hidden until reinitializeCamera runs; without granted permissions
        // the camera is not restarted.
        showCameraViews(false)
        if (isPermissionsGranted) {
            reinitializeCamera()
        }
        LoggingHelper.LogLifecycleInfo("onStartDocumentCameraSession")
    }

    override fun onDestroyView() {
        LoggingHelper.onDestroyView(DocumentCameraSessionFragment::class.java.simpleName)
        // Removes the pre-draw listener from the root's tree observer before the view is dropped,
        // so it is not called after the view is destroyed.
        val hierarchyObserver = preDrawListener
        val root = rootView
        if (hierarchyObserver != null && root != null) {
            val observer = root.viewTreeObserver
            observer?.removeOnPreDrawListener(hierarchyObserver)
        }
        preDrawListener = null
        super.onDestroyView()
        // Releases the instruction controller, then drops view and camera references so the
        // destroyed hierarchy is not kept alive.
        instructionView.releaseResources()
        focusView = null
        cameraView = null
        fotoapparat = null
        releaseCamera()
        (activity as GallazaMainActivity).setSupportActionBar(null)
        previewContainer?.let { container ->
            // the child count is taken once, before any view is removed; each pass removes the
            // first child, as the others shift down to index 0
            val childCount = container.childCount
            var i = 0
            while (i < childCount) {
                if (container.getChildAt(0) != null) {
                    container.removeViewAt(0)
                }
                i++
            }
        }
        // Dropped after emptying, so a later onCreateView rebinds a fresh container.
        previewContainer = null
    }
}
