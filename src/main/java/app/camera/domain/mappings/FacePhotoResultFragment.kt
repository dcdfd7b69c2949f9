/*
 * Shows a captured face photo with back, retake and next controls, and reports the user's choices
 * to the shared gallazaMainViewModel. onCreateView inflates the layout and finds the views,
 * onViewCreated styles them, and onActivityCreated wires the clicks and registers the LiveData
 * observers. A Success result flows through bindResult into faceBitmap and isImageUploaded, then
 * into setPhoto, which raises several face-capture flags on the model. The retake and next
 * handlers read those stored fields, so they act on whichever result was bound last.
 */
package app.camera.domain.mappings

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import app.common.view.ViewClickBinder
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.camerasession.domain.model.event.Result2
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.CurrentStepUIViewModel
import com.gallaza.idenfysdk.core.extensions.livedataextensions.observeOnce
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallazaSdk.R

class FacePhotoResultFragment : BaseCameraFragment(){

    /**
     * Finds every view the other methods use, so onCreateView calls it before returning the view;
     * any later access to these fields depends on it.
     */
    private fun initViews(root: View) {
        backImage = root.findViewById(R.id.backImage)
        backText = root.findViewById(R.id.back_text_view)
        resultTextView = root.findViewById(R.id.document_photo_result_text_view)
        faceImageView = root.findViewById(R.id.gallaza_iv_face_photo_result)
        retakeButton = root.findViewById(R.id.recreateButton)
        nextButton = root.findViewById(R.id.nextButton)
    }

    /**
     * Image visibility follows the model's flag, and null values are skipped. INVISIBLE keeps the
     * image's space, so the layout does not shift when it is hidden.
     */
    private fun observeCameraReady() {
        gallazaMainViewModel.getImageVisibilityLiveData().observe(viewLifecycleOwner,
                { isVisible ->
                    isVisible?.let {
                        faceImageView.visibility =
                            if (it)
                                View.VISIBLE
                            else View.INVISIBLE
                    }
                })
        observeCurrentStep()
        observeResults()

        // The buttons follow the preview state only after the step and result observers are
        // registered.
        observeButtonState()
    }

    /**
     * Reached only from observeResults on a Success state.
     */
    private fun bindResult(state: CameraSessionImageResult) {
        faceBitmap = state.documentImage
        isImageUploaded = state.isImageUploaded
        // The result state's image is the photo shown, retaken or submitted, and its upload flag
        // goes with the submit.
        setPhoto(faceBitmap)
    }

    private fun observeCurrentStep() {
        // Sets the title from the step model's string resource id; nothing changes when the text
        // view or the step value is null.
        gallazaMainViewModel.currentStepLiveData.observeOnce(viewLifecycleOwner,
                Observer<CurrentStepUIViewModel> { data ->
                    resultTextView?.let { textView ->
                        data?.let {
                            textView.text = resources.getString(it.resultsInformationTitle)
                        }
                    }
                })
    }

    private fun observeResults() {
        gallazaMainViewModel.cameraSessionResultLiveData.observe(viewLifecycleOwner,
                { cs ->
                    when (cs) {
                        is Result2.Loading -> {
                        }
                        is Result2.Success -> {
                            bindResult(cs.data)
                        }

                        else -> {
                        }
                    }
                })
    }

    /**
     * Called by the retake click, which has just set retake-in-progress to true; this clears it
     * after logging. The branch either marks the face result displayed (retake allowed) or clears
     * the retake-required flag. The stored bitmap reference is dropped only when the bitmap is not
     * recycled; a null or recycled bitmap leaves faceBitmap as it was.
     */
    private fun handleRetake(currentBitmap: Bitmap?) {
        resultCallback?.onResult(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "retakeButtonPressed - ${gallazaMainViewModel.currentDocumentType?.currentStep}",
                gallazaMainViewModel.gallazaSettings.token
        )
        gallazaMainViewModel.setRetakeInProgress(false)
        if (gallazaMainViewModel.isRetakeAllowed()) {
            gallazaMainViewModel.setFaceResultDisplayed(isFaceResultDisplayed = true)
        } else {
            gallazaMainViewModel.setFaceRetakeRequired(isFaceRetakeRequired = false)
        }
        gallazaMainViewModel.setFaceCaptureFlag(isFaceCaptureInProgress = true)
        if (currentBitmap != null) {
            if (!currentBitmap.isRecycled) faceBitmap = null
        }
    }

    /**
     * Only the bold face is applied, and a null bold face leaves every view's typeface as it was.
     * The retake button gets it only when it is a Button.
     */
    private fun applyTypeface(
            regularFont: Typeface?,
            boldFont: Typeface?
    ) {
        boldFont ?: return

        backText.typeface = boldFont
        nextButton.typeface = boldFont
        (retakeButton as? Button)?.typeface = boldFont
        resultTextView?.typeface = boldFont
    }

    /**
     * Returns early when the fragment has no activity, so the font step is skipped.
     */
    private fun applySettings(gallazaSettings: GallazaSettings) {
        if (activity == null) {
            return
        }

        applyTypeface(gallazaSettings.customRegularFont, gallazaSettings.customBoldTypeFace)
    }

    private fun applyColors() {
        // The activity!! calls below rely on this null check.
        if (activity == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            DrawableCompat.setTint(
                    backImage.drawable,
                    ContextCompat.getColor(
                            activity!!,
                            R.color.gallazaFaceResultsCameraBackArrowColor
                    )
            )
        } else {
            // On API levels below 22 the color filter is set on a mutated drawable, so other users
            // of the same drawable keep their color.
            backImage.drawable?.mutate()?.setColorFilter(
                    ContextCompat.getColor(
                            activity!!,
                            R.color.gallazaFaceResultsCameraBackArrowColor
                    ), PorterDuff.Mode.SRC_IN
            )
        }
        backText.setTextColor(resources.getColor(R.color.gallazaFaceResultsBackTextViewColor))
        resultTextView?.setTextColor(resources.getColor(R.color.gallazaFaceResultsInformationTextViewColor))
    }

    /**
     * Hides both buttons only when the model says so; otherwise their visibility is left
     * unchanged.
     */
    private fun hideButtons() {
        if (gallazaMainViewModel.isButtonsHidden()) {
            retakeButton.visibility = View.INVISIBLE
            nextButton.visibility = View.INVISIBLE
        }
    }

    private fun setupClickListeners() {
        backText.setOnClickListener { onBackPressed() }
        backImage.setOnClickListener { onBackPressed() }
        // Order matters: retake-in-progress is set before handleRetake clears it again, and retake
        // visibility is set last.
        ViewClickBinder.bindClick(retakeButton) {
            LoggingHelper.logCameraSessionEvents("retakeButton pressed facePhotoResult")
            gallazaMainViewModel.setRetakeInProgress(true)
            handleRetake(faceBitmap)
            gallazaMainViewModel.setRetakeVisible(isRetakeVisible = true)
        }
        ViewClickBinder.bindClick(nextButton) {
            // Submits the stored bitmap and upload flag from the last bound result; both are
            // unchanged if no Success has arrived yet.
            submitPhoto(faceBitmap, isImageUploaded)
        }
    }

    private fun onBackPressed() {
        // Logs through the model's optional handler, then passes the back action to the host. The
        // cast throws ClassCastException if the host is not GallazaMainActivity.
        gallazaMainViewModel.loggingHandler?.onResult(
                GallazaLoggingTypeEnum.CAMERASESSION.tag,
                "onBackPressedResult - ${gallazaMainViewModel.currentDocumentType?.currentStep}",
                gallazaMainViewModel.gallazaSettings.token
        )
        (activity as GallazaMainActivity).handleBackAction()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.gallaza_face_photo_result_fragment, container, false)
        initViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyColors()
        applySettings(gallazaSettings = gallazaMainViewModel.gallazaSettings)
    }

    /**
     * Click listeners and the face-capture flag are set before the observers are registered, and
     * both buttons are made visible at the end.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupClickListeners()
        gallazaMainViewModel.setFaceCaptureFlag(isFaceCaptureInProgress = true)
        hideButtons()
        observeCameraReady()
        retakeButton.visibility = View.VISIBLE
        nextButton.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyFacePhotoResult")
    }

    /**
     * Nullable, so every use goes through a safe call.
     */
    private var resultTextView: TextView? = null

    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Public entry that also marks the face image ready and posts the displayed flag. The view is
     * cleared before the new bitmap is set, and a null bitmap leaves it empty.
     */
    fun setPhoto(faceBitmap: Bitmap?) {
        gallazaMainViewModel.setFaceImageReady(isFaceImageReady = true)
        gallazaMainViewModel.prepareFaceCapture()
        gallazaMainViewModel.postFaceResultDisplayed(true)
        faceImageView.setImageBitmap(null)
        faceImageView.setImageBitmap(faceBitmap)
    }

    override fun clearBindings() {
        viewCache?.clear()
    }

    /**
     * The view cache is cleared once the view is gone, so the next view starts empty.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }
}
