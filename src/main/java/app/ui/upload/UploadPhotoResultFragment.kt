/*
 * Shows a picked gallery photo in a cropper so the user can confirm it, pick another or go back,
 * and passes the cropped bitmap to the shared IdentificationViewModel. onCreate fetches the
 * activity-scoped view model before onCreateView runs, because binding the views already depends
 * on the current step name. For any step other than FACE, a one-shot layout listener sizes the
 * frame overlay from the stored document bounds. Continue crops the image, and the step then
 * decides whether the face step comes next, the upload finishes, or the document upload is
 * confirmed.
 */
package app.ui.upload

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.callback.ResultCallback
import app.identification.viewmodel.IdentificationViewModel
import app.ui.backnav.BackPressFragment
import com.gallazaSdk.R
import com.gallaza.gallazaSdk.camerasession.ui.model.DocumentBoundsModel
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.core.ui.view.OtherLifecycleEventsActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import com.gallaza.gallazaSdk.uicomponents.uploadviewcropping.InstaCropperView
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepUploadTextViewModel
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepUploadTextViewModelStepIsDefined
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepUploadTextViewModelStepIsNotDefined
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.ui.customviews.CustomViewHolder
import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter

class UploadPhotoResultFragment : BackPressFragment() {

    private var rootView: View? = null
    private var backButton: ImageView? = null

    private var titleView: TextView? = null
    private var chooseAnotherButton: AppCompatImageView? = null
    private var continueButton: GallaZaButton? = null

    private var cropperView: InstaCropperView? = null

    private var croppingRectangleView: ImageView? = null

    lateinit var gallazaMainViewModel: IdentificationViewModel

    private lateinit var rectangleCoordinates: DocumentBoundsModel

    private var customViewHolder: CustomViewHolder? = null

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var uploadSessionLogger: ResultCallback? = null

    /**
     * Enabled from the start, so while this callback is registered a system back press always
     * hides the upload screen instead of leaving the activity.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {

        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            navigateToMain()
        }
    }

    /**
     * BackPressFragment reads this property, so a system back press and the back icon both run
     * navigateToMain.
     */
    override val backCallback: OnBackPressedCallback get() {

        return backPressedCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggingHelper.LogLifecycleInfo("onCreateUploadPhotoResultFragment")

        // Scoping to the activity gives this fragment the same view model instance as the activity
        // and the other steps, so the URI, step and flags set elsewhere are visible here.
        gallazaMainViewModel = ViewModelProviders.of(activity!!).get(IdentificationViewModel::class.java)
        uploadSessionLogger = gallazaMainViewModel.loggingHandler

        // The face step has no document frame, and its rectangle is never drawn
        gallazaMainViewModel.documentBounds?.let { rectangleCoordinates = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.gallaza_fragment_upload_photo_v2, container, false)
        bindViews(rootView!!)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoggingHelper.LogLifecycleInfo("onActivityCreatedUploadPhotoResultFragment")


        // Runs after bindViews, so the listeners and observers attach to views that already exist;
        // setupCropLayout needs customViewHolder to be bound already.
        setupClickListeners()
        observeStepTitle()
        setupCropLayout()
        observeUploadImage()
    }

    // The views are dropped with the fragment
    override fun clearBindings() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener in case the view was destroyed before any layout pass fired it, so
        // the observer no longer holds this fragment.
        customViewHolder?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        layoutListener = null
        rootView = null
        customViewHolder = null
        croppingRectangleView = null
        cropperView = null
        chooseAnotherButton = null
        continueButton = null
        titleView = null
        backButton = null
    }

    override fun onPause() {
        super.onPause()
        LoggingHelper.LogLifecycleInfo("onPauseUploadPhotoResultFragment")
    }

    override fun onStart() {
        super.onStart()
        LoggingHelper.LogLifecycleInfo("onStartUploadPhotoResultFragment")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopUploadPhotoResultFragment")
    }

    override fun onResume() {
        super.onResume()
        LoggingHelper.LogLifecycleInfo("onResumeUploadPhotoResultFragment")
        // Each resume and destroy is reported through the view model's logging callback with the
        // session token; if the callback is null nothing is sent.
        uploadSessionLogger?.onResult(GallazaLoggingTypeEnum.UPLOADSESSION.tag, "onResume", gallazaMainViewModel.gallazaSettings.token);
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyUploadPhotoResultFragment")
        uploadSessionLogger?.onResult(GallazaLoggingTypeEnum.UPLOADSESSION.tag, "onDestroy", gallazaMainViewModel.gallazaSettings.token)
    }

    /**
     * Observe for new photo
     */
    private fun observeUploadImage() {
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // later URI never reaches views that were cleared. A null URI leaves the current image and
        // the frame as they are.
        gallazaMainViewModel.uriLiveData.observe(viewLifecycleOwner, Observer { uri ->
            if (uri != null) {
                cropperView?.setImageUri(uri)
                croppingRectangleView?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Method to bind views to fields
     */
    private fun bindViews(rootView: View) {
        titleView = rootView.findViewById(R.id.gallaza_textview_upload_information_title)
        chooseAnotherButton = rootView.findViewById(R.id.gallaza_imageview_upload_choose_another_photo)
        continueButton = rootView.findViewById(R.id.gallaza_button_upload_continue)
        cropperView = rootView.findViewById(R.id.gallaza_instacropperview_upload)
        backButton = rootView.findViewById(R.id.gallaza_imageview_upload_back)
        // On the FACE step the frame and its holder are never bound and stay null, so every later
        // safe call on them does nothing.
        if (gallazaMainViewModel.getCurrentStepName() != Step.FACE.name) {
            croppingRectangleView = rootView.findViewById(R.id.gallaza_imageview_upload_cropping_rectangle)
            customViewHolder = rootView.findViewById(R.id.gallaza_customviewholder_upload)
            customViewHolder?.visibility = View.VISIBLE
        }
    }


    /**
     * Observe step's title
     */
    private fun observeStepTitle() {
        gallazaMainViewModel.currentStepLiveData.observe(this.viewLifecycleOwner, Observer { model ->
            if (model != null) {
                setTitle(model.uploadSessionTitleV2)
            }
        })
    }

    /**
     * Method to show step's title
     */
    private fun setTitle(model: IdentificationStepUploadTextViewModel?) {
        // A defined step takes its title from a string resource; an undefined step gets a
        // formatted text. A null or any other model leaves the title unchanged.
        if (model is IdentificationStepUploadTextViewModelStepIsDefined) {
            titleView?.text = getString(model.getResTitle())
        } else if (model is IdentificationStepUploadTextViewModelStepIsNotDefined) {
            titleView?.text = model.getCustomFormattedUnknownStepTitle()
        }
    }

    /**
     * On bottom button click getting cropping image
     */
    private fun submitUpload() {
        // Show loading
        gallazaMainViewModel.showLoadingOverlay()
        // The crop output is at most 1024 px wide (AT_MOST), while the height is left free
        // (UNSPECIFIED, size 0), so the cropper picks the height itself.
        val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.AT_MOST)
        val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        cropperView?.crop(widthSpec, heightSpec, gallazaMainViewModel.createBitmapCallback())
        // On the FACE step, recreatedFlag chooses between marking the upload finished and showing
        // the face step. Every other step only posts the confirmation, which setValue requires to
        // be done on the main thread.
        if (gallazaMainViewModel.getCurrentStepName() == Step.FACE.name) {
            if (gallazaMainViewModel.recreatedFlag) {
                gallazaMainViewModel.setUploadFinished(true)
                gallazaMainViewModel.setUploadFinished(true)
            } else {
                gallazaMainViewModel.setFaceStepVisible(true)
            }
        } else {
            gallazaMainViewModel.uploadConfirmedLiveData.setValue(true)
        }
    }

    private fun setupClickListeners() {
        chooseAnotherButton?.setOnClickListener {
            if (activity != null) {
                // The upload is marked unfinished and the gallery flag is set before the picker
                // opens, so the view model knows a new pick is pending when the result comes back.
                gallazaMainViewModel.setUploadFinished(false)

                gallazaMainViewModel.setGalleryOpened(true)
                // The request is started on the activity, not the fragment, so the activity
                // receives the result under the request code passed here.
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // Pick image from gallery
                activity?.startActivityForResult(intent, OtherLifecycleEventsActivity.REQUEST_CODE_FROM_SELFIE_FACE_CAMERA)
            }
        }

        backButton?.setOnClickListener {
            navigateToMain()
        }

        continueButton?.setOnClickListener {
            submitUpload()
        }
    }

    private fun setupCropLayout() {
        if (gallazaMainViewModel.getCurrentStepName() != Step.FACE.name) {
            // Registered only for steps other than FACE, the only steps for which customViewHolder
            // and the frame are bound.
            layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Setting the layout params below lays the screen out again, so the frame is sized once
                    customViewHolder?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val rectangleLayout = croppingRectangleView?.layoutParams
                    // calculating width of rectangle
                    rectangleLayout?.width = rectangleCoordinates.right() - rectangleCoordinates.left()

                    // calculating height of rectangle
                    rectangleLayout?.height = rectangleCoordinates.bottom() - rectangleCoordinates.top()
                    croppingRectangleView?.layoutParams = rectangleLayout
                    croppingRectangleView?.scaleType = ImageView.ScaleType.FIT_XY

                    // Converts the bounds from root coordinates into the holder's coordinates and
                    // pulls each edge in by 2 dp. With holder left 40, top 200, right 1040, root
                    // right 1080 and a 4 px offset, the values are 64, 104, 936 and 656.
                    customViewHolder?.let {
                        val leftStartingPoint = it.left
                        // view!! relies on this listener firing only while the view exists;
                        // onDestroyView removes it before the view goes away.
                        val rightEdge = view!!.right - it.right
                        val yStartingPoint = it.top
                        val viewPortOffset = DpToPixelConverter.dpToPx(2)

                        it.setValuesForRectangle(
                                rectangleCoordinates.left() - leftStartingPoint + viewPortOffset,
                                rectangleCoordinates.top() - yStartingPoint + viewPortOffset,
                                rectangleCoordinates.right() - rightEdge - viewPortOffset,
                                rectangleCoordinates.bottom() - yStartingPoint - viewPortOffset, true
                        )
                        // Forces a redraw so the new rectangle shows without waiting for another
                        // layout pass.
                        it.invalidate()

                    }
                }
            }
            customViewHolder?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        }
    }

    /**
     * The host must be a GallazaMainActivity, otherwise the cast throws. The upload screen is
     * hidden first, and the upload is then marked finished.
     */
    private fun navigateToMain() {
        (activity as GallazaMainActivity).mainFragmentNavigator.hideUploadPhoto((activity as GallazaMainActivity).supportFragmentManager)
        gallazaMainViewModel.setUploadFinished(true)
    }

}
