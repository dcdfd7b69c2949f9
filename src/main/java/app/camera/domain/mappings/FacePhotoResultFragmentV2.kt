/*
 * Shows the captured face photo after a camera session and lets the user retake it, submit it or
 * leave the step. `onCreateView` inflates the layout and binds the views, `onViewCreated` applies
 * the custom bold font and hides the watermark, and `onActivityCreated` wires the clicks and
 * starts observing the view model. A Loading event shows the spinner and hides the content. A
 * Success event waits 350 ms, then stores the bitmap and upload flag and calls `showResult`, which
 * sizes the photo card. Most state lives in flags on the shared view model and in the inherited
 * `faceBitmap` and `isImageUploaded` fields.
 */
package app.camera.domain.mappings

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.ui.animation.FadeAnimator
import app.ui.animation.ImageBoundsHelper
import app.ui.click.bindClick
import app.ui.click.bindOnLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.camerasession.domain.model.event.Result2
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult
import com.gallazaSdk.R
import kotlin.math.roundToInt

class FacePhotoResultFragmentV2 : BaseCameraFragment() {

   /**
    * These lateinit views are set only in `bindViews`, so reading any of them before
    * `onCreateView` throws.
    */
   private lateinit var documentCardViewV2: CardView
   private lateinit var contentHolder: ConstraintLayout
   private lateinit var spinKit: SpinKitView
   private lateinit var gallazaWaterMark: CardView
   private lateinit var retakeButtonTextViewV2: TextView

   /**
    * Created with no explicit looper, so it posts to the thread that built the fragment; its
    * pending callbacks are cleared in `onDestroy`.
    */
   private val handler = Handler()
   /**
    * Reveals the card 30 ms after `showResult` assigns its new size, so the card does not show at
    * its old size first.
    */
   private val showDocumentRunnable = object : Runnable {
       override fun run() {
           documentCardViewV2.visibility = View.VISIBLE
       }
   }

   /**
    * Enabled from construction, so a system back press takes the same path as tapping the back
    * text or image.
    */
   private val backPressedCallback = object : OnBackPressedCallback(true) {
       override fun handleOnBackPressed() {
           onBackRequested()
       }
   }

   override val backCallback: OnBackPressedCallback get() = backPressedCallback

   override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
   }

   override fun onCreateView(
       inflater: LayoutInflater,
       container: ViewGroup?,
       savedInstanceState: Bundle?
   ): View? {
       // The layout is inflated without attaching it, and `bindViews` must run before returning
       // because `onViewCreated` already reads `backText` and `nextButton`.
       val view = inflater.inflate(R.layout.gallaza_fragment_face_photo_result_with_questions_v2, container, false)
       bindViews(view)
       return view
   }

   private fun bindViews(view: View) {
       retakeButtonTextViewV2 = view.findViewById(R.id.gallaza_textview_photo_result_retake_button_title)
       documentCardViewV2 = view.findViewById(R.id.gallaza_cardview_photo_result)
       backImage = view.findViewById(R.id.gallaza_imageview_common_back_button)
       backText = view.findViewById(R.id.gallaza_textview_camera_session_back_title)
       faceImageView = view.findViewById(R.id.gallaza_imageview_face_photo_result_image)
       nextButton = view.findViewById(R.id.gallaza_button_photo_result_next_step)
       retakeButton = view.findViewById(R.id.gallaza_imageview_photo_result_retake_photo)
       contentHolder = view.findViewById(R.id.gallaza_constraintlayout_photo_result_viewholder_without_buttons)
       spinKit = view.findViewById(R.id.gallaza_spinkitview_photo_result_loading_photo)
       gallazaWaterMark = view.findViewById(R.id.gallaza_cardview_photo_result_powered_by_gallaza_container)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
       super.onViewCreated(view, savedInstanceState)

       // The font is applied only after the views are bound, and a null font leaves the layout's
       // defaults unchanged.
       applySettings(gallazaMainViewModel.gallazaSettings)
       hideWatermark()
   }

   override fun onActivityCreated(savedInstanceState: Bundle?) {
       super.onActivityCreated(savedInstanceState)

       // Observers are registered with `viewLifecycleOwner`, so they stop when the view is
       // destroyed, even if the fragment itself is kept.
       setClickListeners()
       gallazaMainViewModel.isFaceScreenVisible = true
       hideRetakeButtons()
       observeViewState()

       FadeAnimator.fadeIn(retakeButton, null)
       FadeAnimator.fadeIn(retakeButtonTextViewV2, null)
       FadeAnimator.fadeIn(nextButton, null)
   }

   private fun observeViewState() {
       // A null emission is ignored; false makes the image INVISIBLE, which keeps its layout
       // space.
       gallazaMainViewModel.getImageVisibilityLiveData().observe(viewLifecycleOwner, Observer { visible ->
           visible?.let { faceImageView.visibility  = if (it) View.VISIBLE else View.INVISIBLE }
       })

       observeResults()
       observeButtonState()
   }

   private fun hideWatermark() {
       gallazaWaterMark.visibility = View.INVISIBLE
   }

   /**
    * Both fields are stored before `showResult` runs, because `showResult` reads the
    * `isImageUploaded` field, not a parameter.
    */
   private fun bindResult(result: CameraSessionImageResult) {
       faceBitmap = result.documentImage
       isImageUploaded = result.isImageUploaded
       showResult(faceBitmap)
   }

   private fun observeResults() {
       gallazaMainViewModel.cameraSessionResultLiveData.observe(viewLifecycleOwner, ResultEventObserver(this))
   }

   private fun applySettings(settings: GallazaSettings) {
       // Returns early when the fragment is not attached to an activity.
       activity ?: return

       applyTypeface(settings.getCustomBoldTypeFace())
   }

   private fun applyTypeface(font: Typeface?) {
       font ?: return

       backText.typeface = font
       nextButton.typeface = font
       (retakeButton as? Button)?.typeface = font
   }

   /**
    * Logs the current step and clears the retake-in-progress flag. It then marks the face result
    * as shown when a retake is allowed, and turns face capture off otherwise. Only the reference
    * is dropped from a live bitmap; the bitmap is not recycled here.
    */
   private fun retakePhoto(image: Bitmap?) {
       resultCallback?.postStringCameraSession(GallazaLoggingTypeEnum.CAMERASESSION.tag, "retakeButtonPressed - ${gallazaMainViewModel.currentDocumentType?.currentStep}", gallazaMainViewModel.gallazaSettings.token)

       gallazaMainViewModel.isRetakeInProgress = false

       if (gallazaMainViewModel.isRetakeAllowed()) {
           gallazaMainViewModel.isFaceResultShown = true
       } else {
           gallazaMainViewModel.isFaceCaptureActive = false
       }

       gallazaMainViewModel.isFaceScreenVisible = true

       if (image != null && !image.isRecycled) {
           faceBitmap = null
       }
   }

   private fun hideRetakeButtons() {
       // The retake button, its title and the next button are hidden together, so the user cannot
       // leave this screen by retaking or submitting.
       if (gallazaMainViewModel.isRetakeHidden) {
           retakeButton.visibility = View.INVISIBLE
           nextButton.visibility = View.INVISIBLE
           retakeButtonTextViewV2.visibility = View.INVISIBLE
       }
   }

   private fun setClickListeners() {
       backText.setOnClickListener { onBackRequested() }
       backImage.setOnClickListener { onBackRequested() }

       // `isRetakePressed` is set before `retakePhoto` runs, and `isFaceRetakeActive` is set only
       // after it returns.
       retakeButton.bindClick {
           LoggingHelper.logCameraSessionEvents("retakeButton pressed facePhotoResult")

           gallazaMainViewModel.isRetakePressed = true
           retakePhoto(faceBitmap)

           gallazaMainViewModel.isFaceRetakeActive = true
       }
       nextButton.bindClick {
           // Submits whatever bitmap and upload flag the last Success event stored, which may
           // still be null if no result has arrived.
           submitPhoto(faceBitmap, isImageUploaded)
       }
   }

   private fun onBackRequested() {
       // The null-safe call skips logging when no logging handler is set.
       gallazaMainViewModel.loggingHandler?.postStringCameraSession(GallazaLoggingTypeEnum.CAMERASESSION.tag, "onBackPressedResult - ${gallazaMainViewModel.currentDocumentType?.currentStep}", gallazaMainViewModel.gallazaSettings.token)

       when (gallazaMainViewModel.cameraSessionBackActionUseCase.backAction) {
           // Only a return to an earlier selection goes back a step; every other action ends the
           // identification.
           HandleBackActionFromCameraSessionEnum.NavigateToDocumentSelection, HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection -> (activity as GallazaMainActivity).handleBackAction()
           else -> (activity as GallazaMainActivity).exitFlow()
       }
   }

   /**
    * Marks the view model as loading and result-loaded, shows the bitmap and hides the spinner. An
    * uploaded image shows the content at once on a white card. Otherwise the card is sized after
    * the image view's next layout pass, then given a transparent background and revealed with a
    * delay.
    */
   fun showResult(faceBitmap: Bitmap?) {
       gallazaMainViewModel.isFaceLoading = true
       gallazaMainViewModel.prepareFaceCapture()
       gallazaMainViewModel.isFaceResultLoaded = true
       faceImageView.setImageBitmap(null)
       faceImageView.setImageBitmap(faceBitmap)
       spinKit.visibility = View.INVISIBLE

       if (isImageUploaded) {
           contentHolder.visibility = View.VISIBLE
           documentCardViewV2.setCardBackgroundColor(Color.WHITE)
       } else {
           faceImageView.bindOnLayout {
               // Card takes 70% of the fragment width and keeps the displayed image's aspect ratio
               val dstParams = documentCardViewV2.layoutParams

               val displayedBounds = ImageBoundsHelper.getDisplayedBounds(faceImageView)
               // If the fragment's view is gone, `targetWidth` and `targetHeight` are both null,
               // and the card keeps its current size.
               val targetWidth = this.view?.width?.times(.7)
               val currentRatioDst = displayedBounds.width()/ displayedBounds.height()
               // Height is width divided by width/height, so the card keeps the photo's shape:
               // with a 1000 px fragment, targetWidth is 700.0, and a ratio of 1 gives a 700 px
               // tall card.
               val targetHeight = targetWidth?.div(currentRatioDst)

               targetWidth?.let { dstParams?.width = it.roundToInt() }
               targetHeight?.let { dstParams?.height = it.roundToInt() }

               // Assigning the params back makes the card lay out again at the new size.
               documentCardViewV2.layoutParams = dstParams
               documentCardViewV2.setCardBackgroundColor(Color.TRANSPARENT)
               handler.postDelayed(showDocumentRunnable, 30)
               contentHolder.visibility = View.VISIBLE
           }
       }
   }

   override fun onDestroy() {
       // Removes any pending card reveal, so the runnable does not touch the views after
       // destruction.
       handler.removeCallbacksAndMessages(null)
       super.onDestroy()

       LoggingHelper.LogLifecycleInfo("onDestroyFacePhotoResult")
   }

   /**
    * Nested class, so it can read the fragment's private spinner and content views. Event types
    * other than Loading and Success are ignored.
    */
   private class ResultEventObserver(
       private val fragment: FacePhotoResultFragmentV2
   ) : Observer<Result2<CameraSessionImageResult>> {

       override fun onChanged(event: Result2<CameraSessionImageResult>?) {
           event ?: return

           when (event) {
               is Result2.Loading -> {
                   fragment.spinKit.visibility = View.VISIBLE
                   fragment.contentHolder.visibility = View.INVISIBLE
               }
               is Result2.Success -> {
                   // A new Handler is created for each Success, bound to the thread that LiveData
                   // delivers on, and it posts the result binding 350 ms later.
                   Handler().postDelayed(PostResultRunnable(this, event), 350)
               }
           }
       }

       /**
        * The cast to Success holds, because this runnable is only built from the Success branch.
        */
       private class PostResultRunnable(
           private val observer: ResultEventObserver,
           private val result: Result2<CameraSessionImageResult>
       ) : Runnable {
           override fun run() {
               observer.fragment.bindResult((result as Result2.Success).data)
           }
       }
   }
}
