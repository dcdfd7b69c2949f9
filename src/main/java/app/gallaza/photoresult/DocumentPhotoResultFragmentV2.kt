/*
 * Shows the outcome of a document photo capture and lets the user go back, retake or continue.
 * Views are bound when the layout is inflated. After that, the fragment listens to the shared main
 * view model: a loading result shows a spinner, and a successful result shows the captured image
 * 200 ms later, in a card sized to the image's cropping rectangle. Retake resets capture flags in
 * the view model, Next passes the bitmap to submitCapture, and every back path goes through
 * handleBackPressed. The presenter must exist before observeViewModel runs, and pending posts are
 * cancelled when the view is destroyed.
 */
package app.gallaza.photoresult

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.sdk.internal.views.extensions.visibility.animateVisible
import app.ui.animation.FadeAnimator
import app.ui.documentanalysis.DocumentAnalysisController
import app.ui.click.bindClick as bind
import com.github.ybq.android.spinkit.SpinKitView
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.camerasession.domain.model.event.Result2
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.PhotoResultDetailsCardTitlesViewModel
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import com.gallazaSdk.R

class DocumentPhotoResultFragmentV2 : BaseDocumentPhotoResultFragment() {

    private lateinit var documentCardViewV2: CardView
    private lateinit var documentPhotoImageViewV2: ImageView
    private lateinit var retakeButtonTextViewV2: TextView

    private lateinit var contentHolder: ConstraintLayout
    private lateinit var spinKit: SpinKitView

    private lateinit var resultDetailsCardTitle: TextView
    private lateinit var resultDetailsCardTitleSecond: TextView
    private lateinit var resultDetailsCard: CardView
    private lateinit var gallazaWaterMark: CardView
    /**
     * Delays showing the photo after a success event. Its queued tasks are removed in
     * onDestroyView so none runs after the views are gone.
     */
    private val photoHandler = Handler()

    /**
     * Enabled from creation and exposed through backCallback, so the system back key follows the
     * same path as the on-screen back controls.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            handleBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Binds views straight after inflation so every lateinit view field is set before
     * onViewCreated touches them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.gallaza_fragment_document_photo_result_with_questions_v2,
            container, false
        ).also { bindViews(it) }

    /**
     * setupPresenter must come before observeViewModel, which dereferences cameraSessionPresenter
     * with !!. applySettings relies on the views bound in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPresenter(view)
        hideWaterMark()
        applySettings(gallazaMainViewModel.gallazaSettings)
        setupClickListeners()

        retakeButton.apply {
            FadeAnimator.fadeIn(this, null)
        }
        FadeAnimator.fadeIn(retakeButtonTextViewV2, null)
        FadeAnimator.fadeIn(nextButton, null)
        observeViewModel()
    }

    /**
     * Dismisses any presenter dialog, drops the presenter and cancels a pending
     * PhotoResultDelayedTask that would otherwise reach views of a destroyed layout.
     */
    override fun onDestroyView() {
        cameraSessionPresenter?.dismissDialog()
        cameraSessionPresenter = null
        photoHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        (activity as GallazaMainActivity).setSupportActionBar(null)
    }

    override fun clearBindings() = Unit

    override val backCallback: OnBackPressedCallback get() = backPressedCallback

    /**
     * Assigns this fragment's own views and also backImage, backTextView, nextButton and
     * retakeButton, which are declared outside this class.
     */
    private fun bindViews(view: View) {
        contentHolder = view
            .findViewById(R.id.gallaza_constraintlayout_photo_result_viewholder_without_buttons)
        spinKit = view.findViewById(R.id.gallaza_spinkitview_photo_result_loading_photo)

        documentPhotoImageViewV2 =
            view.findViewById(R.id.gallaza_imageview_document_photo_result_image)
        documentCardViewV2 = view.findViewById(R.id.gallaza_cardview_photo_result)

        retakeButtonTextViewV2 =
            view.findViewById(R.id.gallaza_textview_photo_result_retake_button_title)

        backImage = view.findViewById(R.id.gallaza_imageview_common_back_button)
        backTextView = view.findViewById(R.id.gallaza_textview_camera_session_back_title)
        nextButton = view.findViewById(R.id.gallaza_button_photo_result_next_step)
        retakeButton = view.findViewById(R.id.gallaza_imageview_photo_result_retake_photo)

        resultDetailsCardTitle =
            view.findViewById(R.id.gallaza_textview_photo_result_question_1_title)
        resultDetailsCardTitleSecond =
            view.findViewById(R.id.gallaza_textview_photo_result_question_2_title)
        resultDetailsCard =
            view.findViewById(R.id.gallaza_cardview_photo_result_question_2)
        gallazaWaterMark =
            view.findViewById(R.id.gallaza_cardview_photo_result_powered_by_gallaza_container)

    }

    /**
     * A null typeface leaves the default fonts. The safe cast skips retakeButton when it is not a
     * Button.
     */
    private fun applyTypeface(boldFont: Typeface?) {
        boldFont?.let {
            backTextView.typeface = it

            nextButton.typeface = it
            (retakeButton as? Button)?.typeface = it
        }
    }

    /**
     * Skips styling when the fragment is not attached to an activity.
     */
    private fun applySettings(gallazaSettings: GallazaSettings) {
        if (activity == null) return

        applyTypeface(gallazaSettings.customBoldTypeFace)
    }

    private fun hideWaterMark() {
        // INVISIBLE keeps the watermark's space in the layout, unlike GONE.
        gallazaWaterMark.visibility = View.INVISIBLE
    }

    private fun setupPresenter(view: View) {
        cameraSessionPresenter = DocumentAnalysisController(
            gallazaMainViewModel,
            view,
            layoutInflater,
            viewLifecycleOwner,
            requireContext()
        )
    }

    /**
     * Card titles follow each step change. The camera observers are registered before the
     * presenter starts observing its own state.
     */
    private fun observeViewModel() {
        gallazaMainViewModel.currentStepLiveData.observe(viewLifecycleOwner, Observer {
            applyCardTitles(it.photoResultDetailsCardTitles)
        })

        observeCameraPreviewState()

        observeCameraEvents()
        cameraSessionPresenter!!.observeState()
    }

    private fun observeCameraEvents() {
        gallazaMainViewModel.cameraSessionResultLiveData
            .observe(viewLifecycleOwner, PhotoResultObserver())
    }

    /**
     * The card takes the cropping rectangle's size. For example, left 40 and right 1040 give a
     * width of 1000, and top 300 and bottom 930 give a height of 630. A null rectangleCoordinates
     * throws here. Assigning layoutParams back requests a new layout with the changed size.
     */
    private fun showDocumentPhoto(documentPhoto: CameraSessionImageResult) {
        capturedBitmap = documentPhoto.documentImage
        retakeAllowed = documentPhoto.isImageUploaded

        val croppingBoundary = documentPhoto.rectangleCoordinates!!

        val layoutParams = documentCardViewV2.layoutParams
        layoutParams?.width = croppingBoundary.right - croppingBoundary.left
        layoutParams?.height = croppingBoundary.bottom - croppingBoundary.top

        documentCardViewV2.layoutParams = layoutParams

        documentPhotoImageViewV2.setImageBitmap(capturedBitmap)

        gallazaMainViewModel.showDocumentCameraOverlay()

        spinKit.visibility = View.INVISIBLE
        // Swaps the spinner for the content once the image is in place.
        contentHolder.animateVisible()
    }

    /**
     * A null first title keeps whatever text the view already had. A null second title hides the
     * second card but keeps its space.
     */
    private fun applyCardTitles(photoResultDetailsCardTitles: PhotoResultDetailsCardTitlesViewModel) {
        photoResultDetailsCardTitles.photoResultCardTitle?.let {
            resultDetailsCardTitle.text = requireContext().resources.getString(it)
        }

        photoResultDetailsCardTitles.photoResultCardTitleSecond?.let {
            resultDetailsCardTitleSecond.text = requireContext().resources.getString(it)
        } ?: run {
            resultDetailsCard.visibility = View.INVISIBLE
        }
    }

    /**
     * Leaves retakeRequested false. The retake click handler then sets it to true, so after a
     * click the final value is true.
     */
    private fun retakePhoto() {
        sessionLogger?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "retakeButtonPressed - ${gallazaMainViewModel.currentDocumentType?.currentStep}",
            gallazaMainViewModel.gallazaSettings.token
        )

        gallazaMainViewModel.setRetakeRequested(false)
        gallazaMainViewModel.setDocumentRetakeState(true)

        // Marks the current photo as not accepted for observers of this live data.
        gallazaMainViewModel.photoAcceptedLiveData().value = false

        // Clears the bitmap so Next submits null until a new success result arrives.
        capturedBitmap = null

        // Recycles the image view's drawing cache only when one exists and is not already
        // recycled.
        val drawableBitmap = documentPhotoImageViewV2.drawingCache
        if (drawableBitmap != null && !drawableBitmap.isRecycled)
            drawableBitmap.recycle()
    }

    private fun setupClickListeners() {
        backTextView.setOnClickListener {
            handleBackPressed()
        }

        backImage.setOnClickListener {
            handleBackPressed()
        }

        // Order matters: retakePhoto first sets retakeRequested to false, then this line sets it
        // to true.
        retakeButton.bind {
            LoggingHelper.logCameraSessionEvents("retakeButton pressed documentPhotoResult")

            retakePhoto()
            gallazaMainViewModel.setRetakeRequested(true)
        }

        nextButton.bind {
            // Submits whatever bitmap and retake flag the last shown result left, which may be
            // null after a retake.
            submitCapture(capturedBitmap, retakeAllowed)
        }
    }

    private fun handleBackPressed() {
        // Logs the current step with the session token before the back action is decided.
        gallazaMainViewModel.loggingHandler?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onBackPressedResult - ${gallazaMainViewModel.currentDocumentType?.currentStep}",
            gallazaMainViewModel.gallazaSettings.token
        )

        // Only CloseSDK ends the whole session; every other result steps back one screen.
        when (gallazaMainViewModel.cameraSessionBackActionUseCase.execute()) {
            // CloseSDK ends the flow through the activity. Any other result delegates to the
            // activity's own back handling.
            HandleBackActionFromCameraSessionEnum.CloseSDK -> {
                (activity as GallazaMainActivity).exitFlow()
            }
            else -> {
                (activity as GallazaMainActivity).handleBackAction()
            }
        }
    }

    /**
     * Ignores null events and any result that is neither Loading nor Success. Loading hides the
     * content behind the spinner, and Success schedules the display 200 ms later on photoHandler.
     */
    inner class PhotoResultObserver<T : CameraSessionImageResult?> :
        Observer<Result2<T>> {
        override fun onChanged(event: Result2<T>?) {
            if (event == null) return
            if (event is Result2.Loading) {
                spinKit.visibility = View.VISIBLE
                contentHolder.visibility = View.INVISIBLE
            } else if (event is Result2.Success) {
                // Show the photo after a short delay
                photoHandler.postDelayed(PhotoResultDelayedTask(event), 200)
            }
        }

        /**
         * Created only for Success events, so the cast holds. The success data must be non-null or
         * the !! throws.
         */
        inner class PhotoResultDelayedTask(private val event: Result2<T>) : Runnable {
            override fun run() {
                showDocumentPhoto((event as Result2.Success<T>).data!!)
            }
        }
    }
}
