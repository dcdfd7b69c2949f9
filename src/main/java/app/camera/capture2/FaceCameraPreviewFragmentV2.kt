/*
 * Runs the face-capture camera screen. It inflates the layout, binds views and chooses between a
 * CameraX preview and the CameraView preview. After the activity is created it wires clicks,
 * typefaces and LiveData observers on the shared main view model, so the current step, the button
 * focus state, capture availability and partner upload rights restyle the screen. The take-photo
 * button restarts frame capture, the upload button opens the system image picker, and back presses
 * go to the host activity to either exit the flow or step back. Lifecycle callbacks stop the
 * fotoapparat camera on pause, rebuild it on start, and release views, handlers and the
 * instructions controller when the view is destroyed.
 */
package app.camera.capture2

import android.annotation.SuppressLint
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
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallazaSdk.R
import io.fotoapparat.view.CameraView
import app.camera.config.BitmapScaler
import app.camera.instructions.InstructionsController
import app.common.view.ViewClickBinder

/**
 * Several properties used here (overlayView, cameraView, errorText, imageView, processingEnabled,
 * fotoapparat, the handlers) are not declared in this class, so they come from FaceCameraFragment;
 * this class assigns and clears them in its lifecycle methods.
 */
class FaceCameraPreviewFragmentV2 : FaceCameraFragment() {

    /**
     * These lateinit views are assigned in bindViews, which runs from onCreateView; any listener
     * or observer that touches them earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var takePhotoFab: ImageView
    private lateinit var uploadImageButton: AppCompatImageView
    private lateinit var documentTitle: TextView
    private lateinit var takePhotoFabIcon: ImageView
    private lateinit var rootAppBar: AppBarLayout

    /**
     * Created enabled (true), so it takes every back press while registered and sends it through
     * the same path as the on-screen back controls; the base class gets it through backCallback.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            @SuppressLint("LongLogTag")
            override fun handleOnBackPressed() {
                handleBackPressedAction()
            }
        }

    override val backCallback: OnBackPressedCallback get() = backPressedCallback

    /**
     * Must run before initPresenter and the observers, because those read imageView,
     * backImageDefault and the lateinit fields assigned here.
     */
    private fun bindViews(view: View) {
        backImageDefault = view.findViewById(R.id.gallaza_imageview_common_back_button)
        val overlayFaceView =
            view.findViewById<ImageView?>(R.id.gallaza_imageview_face_camera_preview_session_oval_face)

        takePhotoFab = view.findViewById(R.id.gallaza_fab_camera_preview_session_take_photo)
        takePhotoFabIcon = view.findViewById(R.id.gallaza_imageview_camera_preview_session_take_photo_icon)
        val takePhotoButtonFrame = view.findViewById<AppCompatImageView>(R.id.gallaza_imageview_camera_preview_session_take_photo_icon)
        uploadImageButton = view.findViewById(R.id.gallaza_imageview_camera_preview_session_upload_photo)
        documentTitle =
            view.findViewById(R.id.gallaza_textview_camera_session_instructions_information_title)

        val bottomActionBarContainer =
            view.findViewById<View?>(R.id.gallaza_view_camera_preview_session_bottom_action_buttons)

        rootAppBar = view.findViewById(R.id.gallaza_appbarlayout_common)
        // Raises the app bar above its sibling views in z-order so it stays visible and touchable
        // over the camera preview.
        rootAppBar.bringToFront()

        backTextViewDefault = view.findViewById(R.id.gallaza_textview_camera_session_back_title)

        imageView = view.findViewById<ImageView>(R.id.gallaza_imageview_camera_preview_session_placeholder_for_cropping)
        instructionLivenessPreviewMask = view.findViewById(R.id.gallaza_view_instructions_camera_session_liveness_mask_preview)

        cameraView = view.findViewById<CameraView>(R.id.gallaza_cameraview_face_camera_preview_session)
        livenessPreviewMask = view.findViewById(R.id.gallaza_view_face_camera_preview_session_liveness_mask_preview)

        // CameraX is switched on only when both hold: API 21 or newer, and the controller reports
        // support. In that case the view finder is shown and, if a result callback is set, a log
        // event carrying the session token is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cameraController.isCameraXSupported()) {
            cameraController.setCameraXEnabled(true)
            viewFinder = view.findViewById(R.id.camerax_view_finder)
            viewFinder?.visibility = View.VISIBLE
            resultCallback?.onResult(
                GallazaLoggingTypeEnum.CAMERALOG.tag,
                "camerax_face_enabled",
                gallazaMainViewModel.gallazaSettings.getToken()
            )
        }

        // With CameraX enabled, the CameraView is hidden here; the view reference stays set
        // until onDestroyView clears it.
        if (cameraController.isCameraXEnabled()) {
            cameraView!!.visibility = View.GONE
        }
    }

    /**
     * The controller is bound to the child fragment manager and viewLifecycleOwner, so it lives
     * only as long as this view; onDestroyView calls releaseResources on it.
     */
    private fun initPresenter(view: View) {
        instructionView =
            InstructionsController(
                childFragmentManager,
                gallazaMainViewModel,
                view,
                viewLifecycleOwner,
                requireContext(),
                imageView,
                null,
                null,
                backImageDefault,
                instructionViewModel
            )
    }

    /**
     * For each non-null step the order matters: processingEnabled is updated first, because
     * updateUploadAndTextColors and setInstructionsExpanded read it afterwards.
     */
    private fun observeCurrentStep() {
        gallazaMainViewModel.currentStepLiveData.observe(
            viewLifecycleOwner
        ) { currentStepModel ->
            if (currentStepModel == null) return@observe

            instructionViewModel.setCurrentInstruction(currentStepModel.instructionEnum)

            if (gallazaMainViewModel.shouldShowInstructions) {
                // This observer only ever sets the flag to true. A step that hides instructions
                // does not reset a value set by an earlier step.
                processingEnabled = true
            }

            // The description view is looked up again on every step. overlayView!! is safe in
            // practice here because a viewLifecycleOwner observer stops receiving updates once the
            // view is destroyed.
            errorText = overlayView!!.findViewById(R.id.gallaza_textview_camera_session_instructions_information_description)

            updateTitles()

            setDocumentFrameRatio(currentStepModel.documentCameraFrameRatio)

            updateUploadAndTextColors()

            instructionView.setInstructionsExpanded(processingEnabled)
            instructionView.applyFaceTheme(errorText)
        }
    }

    /**
     * errorText may still be null if no step has arrived yet, so only the title is certain to be
     * set.
     */
    private fun updateTitles() {
        errorText
            ?.setText(
                getString(R.string.gallaza_face_camera_preview_session_description_v2)
            )

        documentTitle.setText(getString(R.string.gallaza_face_camera_preview_title_v2))
    }

    private var cachedViews: HashMap<*, *>? = null

    /**
     * The ratio only sets margins through the inherited applyImageMargins; nothing else here
     * stores it.
     */
    private fun setDocumentFrameRatio(ratio: Float) {
        applyImageMargins(ratio)
    }

    /**
     * Mapping as coded: when isFocused is true the button gets the UnFocused background and tint
     * colours and is enabled. When it is false it gets the Focused colours and is disabled. A null
     * state changes nothing.
     */
    private fun observeCameraPreviewState() {
        gallazaMainViewModel.cameraButtonsState.observe(viewLifecycleOwner) { isFocused ->
            if (isFocused == null) return@observe
            Log.d("buttonsStatesession",isFocused.toString())
            if (isFocused!!.isFocused) {
                // backgroundTintList on this view is set only on API 21+; the icon tint below
                // applies on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    takePhotoFab.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonUnFocusedBackgroundColor
                        )
                    )
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    takePhotoFab.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonFocusedBackgroundColor
                        )
                    )
                }
            }

            // tint the take-photo icon and button
            val iconColor =
                if (isFocused!!.isFocused) R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonUnFocusedTintColor else R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonFocusedTintColor
            tintImage(takePhotoFabIcon, iconColor)
            takePhotoFab.setColorFilter(ContextCompat.getColor(requireContext(), iconColor))

            takePhotoFab.setEnabled(isFocused!!.isFocused)
        }

        // A null emission leaves the upload button's enabled state unchanged.
        gallazaMainViewModel.getDocumentCaptureLiveData().observe(viewLifecycleOwner) {
            if(it != null){
                uploadImageButton?.isEnabled = it

            }

        }
    }


    /**
     * ImageViewCompat applies the tint on API levels older than 21 too. The colour is resolved
     * through the image view's own context.
     */
    private fun tintImage(imageView: ImageView, @ColorRes colorRes: Int) {
    androidx.core.widget.ImageViewCompat.setImageTintList(
        imageView,
        ColorStateList.valueOf(
            ContextCompat.getColor(
                imageView.context, colorRes
            )
        )
    )
}

    private fun setupClickListeners() {
        ViewClickBinder.bindClick(takePhotoFab) {
            setupTakePhotoButton()
        }
        ViewClickBinder.bindClick(
            uploadImageButton,
        ) {
            // The face photo is cleared and every pending mainHandler callback is dropped (a null
            // token matches all of them) before the picker opens, so no queued capture work runs
            // while the gallery is shown.
            gallazaMainViewModel.setFacePhoto(null)
            mainHandler.removeCallbacksAndMessages(null)
            if (getActivity() != null) {
                gallazaMainViewModel.setSessionLoading(false)
                gallazaMainViewModel.setGalleryOpened(true)
                val photoPickerIntent = Intent(
                    Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                (getActivity() as GallazaMainActivity).setPickingImage(false)
                // 103: request code of the image picker result
                getActivity()?.startActivityForResult(
                    photoPickerIntent, 103
                )
            }
        }

    }

    /**
     * Shows the Focused colours right away, then restarts frame capture only while the fragment is
     * attached to an activity.
     */
    private fun setupTakePhotoButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tintImage(takePhotoFabIcon, R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonFocusedTintColor)

            takePhotoFab.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonFocusedBackgroundColor
                )
            )
        }


        if (getActivity() != null) {
            restartFrameCapture()
        }
    }

    /**
     * Only the bold face is applied, to the back title and the description text; nothing changes
     * when bold is null.
     */
    private fun applyTypefaces(regular: Typeface?, bold: Typeface?) {
        if (bold == null) return
        backTextViewDefault.setTypeface(bold)
        errorText?.setTypeface(bold)
    }

    /**
     * The upload button is visible only when partnerInfo is non-null and canUpload is true; a null
     * partnerInfo hides it. Text colours depend on processingEnabled: when it is false, both the
     * back title and the description are recoloured. When it is true, only the description changes
     * and the back title keeps its current colour.
     */
    private fun updateUploadAndTextColors() {
        if (getActivity() == null) return

        val partnerInfo: PartnerInfo? = gallazaMainViewModel.partnerInfo
        if (partnerInfo != null && partnerInfo.canUpload) {
            uploadImageButton?.visibility = View.VISIBLE
        } else {
            uploadImageButton?.visibility = View.GONE
        }

        if (!processingEnabled) {
            backTextViewDefault
                .setTextColor(getResources().getColor(R.color.gallazaFaceSessionBackTextViewColor))
            errorText?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.gallazaFaceCameraSessionInformationTextViewColor
                )
            )
        } else {
            errorText?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.gallazaInstructionFaceCameraSessionInformationTextViewColor
                )
            )
        }
    }

    /**
     * Reached from the back callback and from both on-screen back views, so all three behave the
     * same. The log line appends the current step, or "null" when there is no document type.
     */
    private fun handleBackPressedAction() {

        if (gallazaMainViewModel.loggingHandler != null) {
            gallazaMainViewModel.loggingHandler!!.onResult(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "onBackPressed - " + gallazaMainViewModel.currentDocumentType
                    ?.getCurrentStep(),
                gallazaMainViewModel.gallazaSettings.getToken()
            )
        }
        // Only CloseSDK leaves the whole flow. Every other back action returns to the
        // previous step. The cast assumes the host is always GallazaMainActivity.
        val gallazaFaceCameraSessionEnum = gallazaMainViewModel.cameraSessionBackActionUseCase.getHandleBackActionEnum()
        when (gallazaFaceCameraSessionEnum) {
            HandleBackActionFromCameraSessionEnum.CloseSDK -> (getActivity() as GallazaMainActivity).exitFlow()
            else -> (getActivity() as GallazaMainActivity).handleBackAction()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The layout is inflated with attachToRoot false, because the framework attaches it later.
     * bindViews runs before returning, so every lateinit view is ready for onViewCreated and
     * onActivityCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        overlayView =
            inflater.inflate(
                R.layout.gallaza_fragment_face_camera_preview_session_v2, container, false
            )

        val view = overlayView!!
        bindViews(view)
        return overlayView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading is flagged before the instructions controller is built; later steps, such as
        // opening the gallery, clear it.
        gallazaMainViewModel.setSessionLoading(true)
        initPresenter(view)
    }

    /**
     * Click listeners and observers are registered here, after onCreateView has bound every view
     * they use.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeInitialLoading()
        frameProcessor = BitmapScaler(getActivity())

        setupClickListeners()

        // Typefaces are applied only when global settings exist; otherwise the layout's fonts
        // stay.
        if (GallazaController.getInstance().getSettings() != null) {
            val settings = GallazaController.getInstance().getSettings()
            applyTypefaces(settings.getCustomRegularFont(), settings.getCustomBoldTypeFace())
        }

        livenessesViewModel.sessionResponse
            .observe(viewLifecycleOwner, StateObserver(this))

        backImageDefault.setOnClickListener { handleBackPressedAction() }
        backTextViewDefault.setOnClickListener { handleBackPressedAction() }

        // All four observers use viewLifecycleOwner, so they are added again each time the view is
        // recreated and removed when it is destroyed.
        observeImageVisibility()
        observeCameraPreviewState()
        observeCurrentStep()
        observeRecordingStates()

        LoggingHelper.LogLifecycleInfo("onFaceSessionActivityCreated")
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyFaceCameraSessionFragment")
        if (resultCallback != null) {
            resultCallback!!.onResult(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "onDestroy - " + gallazaMainViewModel.currentDocumentType
                    ?.getCurrentStep(),
                gallazaMainViewModel.gallazaSettings.getToken()
            )
        }
    }

    /**
     * Stops the fotoapparat camera if one was built, then marks the camera inactive and turns off
     * image analysis, so no frames are processed while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        if (fotoapparat != null) {
            fotoapparat!!.stop()
        }

        gallazaMainViewModel.setCameraActive(false)
        gallazaMainViewModel.isLanguageSelectionVisible = false
        gallazaMainViewModel.setImageAnalysisEnabled(false)

        LoggingHelper.LogLifecycleInfo("onPauseFaceCameraSessionFragment")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopFaceCameraSessionFragment")
    }

    /**
     * A fresh fotoapparat instance is built on every start, after the stop in onPause. The camera
     * starts only if permissions are already granted.
     */
    override fun onStart() {
        super.onStart()
        buildFotoapparat()

        if (isPermissionsGranted) {
            initCamera()
        }
        LoggingHelper.LogLifecycleInfo("onStartFaceCameraSessionFragment")
    }

    /**
     * Resets the take-photo button to its UnFocused colours on every resume; they stay until
     * cameraButtonsState emits again.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            takePhotoFab.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonUnFocusedBackgroundColor
                    )
                )
            )
        }
        tintImage(
            takePhotoFabIcon,
            R.color.gallazaFaceCameraPreviewSessionTakePhotoButtonUnFocusedTintColor
        )
    }

    /**
     * Tears down in order: error dialog, instructions controller, camera references, permission
     * state, the activity's support action bar and the overlay. It then drops all queued callbacks
     * on both handlers and clears cached bindings, so delayed work cannot touch released views.
     */
    override fun onDestroyView() {
        LoggingHelper.onDestroyView(FaceCameraPreviewFragmentV2::class.java.getSimpleName())
        super.onDestroyView()
        dismissErrorDialog()
        instructionView.releaseResources()
        cameraView = null

        fotoapparat = null
        updatePermissionsState()
        (getActivity() as GallazaMainActivity).setSupportActionBar(null)
        overlayView = null

        mainHandler?.removeCallbacksAndMessages(null)
        delayHandler?.removeCallbacksAndMessages(null)
        clearBindings()
    }

    /**
     * A null cache is skipped; otherwise every cached entry is removed.
     */
    override fun clearBindings() {
        cachedViews?.clear()
    }
}
