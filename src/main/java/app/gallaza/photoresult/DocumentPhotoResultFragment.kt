/*
 * Shows the cropped document photo after a capture and lets the user go back, retake or confirm.
 * onCreateView binds the views, and onViewCreated then builds the DocumentAnalysisController,
 * wires the clicks, applies colours and fonts, and starts the observers. A successful camera
 * session result stores the bitmap and the upload flag, draws the document rectangle and sizes the
 * image view to that rectangle. Retake clears the stored bitmap and sets view model flags, while
 * Next sends the stored bitmap through the base class.
 */
package app.gallaza.photoresult

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.common.view.ViewClickBinder
import app.ui.documentanalysis.DocumentAnalysisController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.camerasession.domain.model.event.Result2
import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import com.gallaza.idenfysdk.core.extensions.livedataextensions.observeOnce
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.ui.customviews.CustomViewHolder
import com.gallazaSdk.R

/**
 * Displays capture overlay with result of photographed document.
 */
class DocumentPhotoResultFragment : BaseDocumentPhotoResultFragment() {

    /**
     * Text view which displays set information about screen.
     */
    private var resultTextView: TextView? = null

    /**
     * Layout where drawn all custom shapes to highlight some areas.
     */
    private var customShapesLayout: RelativeLayout? = null

    /**
     * Null when the layout is unbound or has no children.
     */
    private val customShapeView: View?
        get() = customShapesLayout?.getChildAt(0)

    private lateinit var imageViewResultV1: ImageView

    /**
     * Must run in onCreateView before onViewCreated, which reads these lateinit fields.
     */
    private fun bindViews(rootView: View) {
        backTextView = rootView.findViewById(R.id.back_text_view)
        backImage = rootView.findViewById(R.id.backImage)
        resultTextView = rootView.findViewById(R.id.document_photo_result_text_view)
        customShapesLayout = rootView.findViewById(R.id.custom_shapes)
        customShapesLayout?.setVisibility(View.VISIBLE)
        retakeButton = rootView.findViewById(R.id.recreateButton)
        nextButton = rootView.findViewById(R.id.nextButton)
        imageViewResultV1 = rootView.findViewById(R.id.gallaza_iv_document_photo_result)
    }

    /**
     * Set custom fonts.
     */
    private fun applyTypeface(
        customRegularTypeface: Typeface?,
        customBoldTypeface: Typeface?
    ) {
        // Only the bold typeface is applied; when it is null, every view keeps its default font.
        if (customBoldTypeface == null) return

        backTextView.setTypeface(customBoldTypeface)
        nextButton.setTypeface(customBoldTypeface)
        (retakeButton as? Button)?.setTypeface(customBoldTypeface)
        resultTextView?.setTypeface(customBoldTypeface)
    }

    private fun applyFontSettings(gallazaSettings: GallazaSettings) {
        // Skips styling while the fragment is detached.
        if (activity == null) return

        applyTypeface(gallazaSettings.customRegularFont, gallazaSettings.customBoldTypeFace)
    }

    /**
     * Creates the document analysis controller for the given root view.
     */
    private fun initPresenter(view: View) {
        // Needs viewLifecycleOwner, so it can only run once the view exists; setupScreen relies on
        // it having run first.
        cameraSessionPresenter = DocumentAnalysisController(
            gallazaMainViewModel,
            view,
            layoutInflater,
            viewLifecycleOwner,
            requireContext()
        )
    }

    private fun applyColors() {
        //just handle nullPointer if something is wrong with activity
        if (activity == null) return

        backTextView.setTextColor(resources.getColor(R.color.gallazaDocumentsResultsBackTextViewColor))

        // On API 22 and above the drawable is tinted directly. On older versions a mutated copy
        // gets a SRC_IN colour filter, so other users of the shared drawable state keep their
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //tint the back arrow drawable
            val arrowDrawable = backImage.drawable
            DrawableCompat.setTint(
                arrowDrawable, ContextCompat.getColor(
                    activity!!,
                    R.color.gallazaDocumentsResultsCameraBackArrowColor
                )
            )
        } else {
            //tint a mutated copy of the back arrow drawable
            val arrowDrawable = backImage.drawable
            val colorizedArrowDrawable = arrowDrawable?.mutate()
            if (colorizedArrowDrawable != null) {
                colorizedArrowDrawable.setColorFilter(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.gallazaDocumentsResultsCameraBackArrowColor
                    ), PorterDuff.Mode.SRC_IN
                )
            }
        }

        resultTextView?.setTextColor(
            resources.getColor(
                R.color.gallazaDocumentsResultsInformationTextViewColor
            )
        )
    }

    private fun setupScreen() {
        observeCameraPreviewState()
        observeResultsTitle()
        observeCameraEvents()
        // The !! holds only because onViewCreated calls initPresenter before setupScreen.
        cameraSessionPresenter!!.observeState()
    }

    private fun observeResultsTitle() {
        gallazaMainViewModel.currentStepLiveData
            .observeOnce(viewLifecycleOwner, androidx.lifecycle.Observer {
                if (it != null) {
                    // The title is read as a string resource id, and the !! throws if the step has
                    // none.
                    resultTextView?.text = resources.getString(it.resultsInformationTitle!!)
                }
            })
    }

    private fun observeCameraEvents() {
        gallazaMainViewModel.cameraSessionResultLiveData
            .observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                if (it == null) return@Observer

                // Loading does nothing, and any other result kind is ignored because this when is
                // a statement.
                when (it) {
                    is Result2.Loading -> {

                    }

                    is Result2.Success<CameraSessionImageResult> -> {
                        onShowCapturedResult(it.data)
                    }
                }
            })
    }

    private fun onShowCapturedResult(imageResult: CameraSessionImageResult) {
        capturedBitmap = imageResult.documentImage
        // This flag later becomes the allowRetake argument of submitCapture.
        retakeAllowed = imageResult.isImageUploaded
        // A success without coordinates throws here.
        val rect = imageResult.rectangleCoordinates!!

        drawRectangle(rect)

        // The arguments follow the right, left, bottom, top order of the showResultImage
        // parameters.
        showResultImage(capturedBitmap, rect.right, rect.left, rect.bottom, rect.top)
        gallazaMainViewModel.showDocumentCameraOverlay()

    }

    private fun drawRectangle(rect: DocumentBoundsModel) {
        val child = customShapeView

        // Only a CustomViewHolder child gets the rectangle; any other child leaves the overlay
        // unchanged.
        if (child is CustomViewHolder) {
            child.changeTransparentBackgroundVisibility(
                false
            )
            child.setValuesForRectangle(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                gallazaMainViewModel.isDesignV2FlowEnabled
            )

            //when all values are set invalidate view and redraw
            child.invalidate()
        }
    }

    /**
     * Send signal that currently all values are reset and user can try again to make photo or scan.
     */
    private fun handleRetake(resultBitmap: Bitmap?) {
        sessionLogger?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "retakeButtonPressed - ${gallazaMainViewModel.currentDocumentType?.getCurrentStep()}",
            gallazaMainViewModel.gallazaSettings.token
        )
        // The request flag is reset to false here; the retake click handler sets it to true after
        // this method returns.
        gallazaMainViewModel.setRetakeRequested(false)
        gallazaMainViewModel.setDocumentRetakeState(true)
        gallazaMainViewModel.recreatedFlag = false
        // With the bitmap cleared, pressing Next does nothing until a new successful result stores
        // another one.
        capturedBitmap = null
    }

    /**
     * Shows the captured image sized to the cropping area.
     */
    private fun showResultImage(
        resultBitmap: Bitmap?, rectRight: Int, rectLeft: Int, rectBottom: Int,
        rectTop: Int
    ) {
        //get layout params and size them to the cropping area
        imageViewResultV1.visibility = View.VISIBLE
        val layoutParams = imageViewResultV1.getLayoutParams()
        // Each side is the difference of the rectangle edges. For example, left 40 and right 1040
        // give a width of 1000 px, and top 200 and bottom 830 give a height of 630 px.
        layoutParams.width = rectRight - rectLeft
        layoutParams.height = rectBottom - rectTop
        // Setting the params again is what applies the new size.
        imageViewResultV1.setLayoutParams(layoutParams)

        //set result image
        imageViewResultV1.setImageBitmap(resultBitmap)
    }

    private fun setupClickListeners() {
        //if user want to back and try to continue current step again
        backTextView.setOnClickListener { handleBackPress() }
        backImage.setOnClickListener { handleBackPress() }
        // The click order is: log the press, run handleRetake, then set the retake request to
        // true.
        ViewClickBinder.bindClick(retakeButton) {
            LoggingHelper.logCameraSessionEvents("retakeButton pressed documentPhotoResult")
            handleRetake(capturedBitmap)
            gallazaMainViewModel.setRetakeRequested(true)
        }
        // The lambda reads capturedBitmap and retakeAllowed at click time, not at bind time.
        ViewClickBinder.bindClick(nextButton) { submitCapture(capturedBitmap, retakeAllowed) }
    }

    private fun handleBackPress() {
        // This reads loggingHandler from the view model directly instead of the cached
        // sessionLogger.
        this.gallazaMainViewModel.loggingHandler?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onBackPressedResult - ${gallazaMainViewModel.currentDocumentType?.getCurrentStep()}",
            gallazaMainViewModel.gallazaSettings.token
        )
        (activity as GallazaMainActivity).handleBackAction()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here; the fragment manager adds it.
        val rootView = inflater.inflate(R.layout.gallaza_document_photo_result_fragment, container, false)
        bindViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter(view)
        setupClickListeners()
        // Both buttons are made visible here; observeCameraPreviewState then controls only whether
        // they are enabled.
        retakeButton.visibility = View.VISIBLE
        nextButton.visibility = View.VISIBLE
        applyColors()
        applyFontSettings(this.gallazaMainViewModel.gallazaSettings)
        setupScreen()
    }

    override fun onDestroyView() {
        // The controller's dialog is dismissed and the controller released before the view goes
        // away.
        cameraSessionPresenter?.dismissDialog()
        cameraSessionPresenter = null
        // The base onDestroyView calls the override below, so clearBindings runs twice in a row
        // here.
        super.onDestroyView()

        (activity as GallazaMainActivity).setSupportActionBar(null)
        clearBindings()
    }

    /**
     * Empty on purpose, so that view destruction does not reach the throwing base version.
     */
    override fun clearBindings() {
    }
}
