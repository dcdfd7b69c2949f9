/*
 * Base for camera result fragments: onCreate fetches the activity-scoped IdentificationViewModel
 * and takes its loggingHandler as the result callback, and each lifecycle step is logged.
 * Subclasses assign the lateinit views, then call observeButtonState once the view exists so
 * cameraButtonsState toggles retake and next. A photo goes out through submitPhoto; onDestroyView
 * detaches the host's support action bar.
 */
package app.camera.domain.mappings

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.callback.ResultCallback
import app.identification.viewmodel.IdentificationViewModel
import app.liveness.GallazaLivenessViewModel
import app.ui.backnav.BackPressFragment
import com.gallaza.gallazaSdk.camerasession.ui.model.CameraButtonsState
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.logging.LoggingHelper

open class BaseCameraFragment() : BackPressFragment() {
    /**
     * Subclasses must assign these views before cameraButtonsState emits a non-null value, or the
     * observer throws UninitializedPropertyAccessException.
     */
    protected lateinit var backImage: ImageView
    protected lateinit var backText: TextView
    protected lateinit var nextButton: Button
    protected lateinit var retakeButton: View
    protected lateinit var faceImageView: ImageView
    protected lateinit var gallazaMainViewModel: IdentificationViewModel
        private set
    protected var isImageUploaded = false
    protected var resultCallback: ResultCallback? = null
        private set
    protected var faceBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enabled before super.onCreate so the flag is on before this fragment inflates anything.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        LoggingHelper.LogLifecycleInfo("onCreateFacePhotoResult")

        // activity!! throws if the fragment is detached; get returns the activity's existing
        // instance or creates one, so fragments of one activity share these view models.
        val gallazaLivenessViewModel: GallazaLivenessViewModel =
            ViewModelProviders.of(activity!!).get(GallazaLivenessViewModel::class.java)
        gallazaMainViewModel =
            ViewModelProviders.of(activity!!).get(IdentificationViewModel::class.java)
        // May be null; submitPhoto checks it before use.
        resultCallback = gallazaMainViewModel.loggingHandler
    }

    override fun onStart() {
        super.onStart()
        LoggingHelper.LogLifecycleInfo("onStartFacePhotoResult")
    }

    override fun onResume() {
        super.onResume()
        LoggingHelper.LogLifecycleInfo("onResumeFacePhotoResult")
    }

    override fun onPause() {
        super.onPause()
        LoggingHelper.LogLifecycleInfo("onPauseFacePhotoResult")
    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopFacePhotoResult")
    }

    // The result screens hold no views to drop unless they say so
    override fun clearBindings() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
        // The host is then cast to GallazaMainActivity, which throws if the fragment sits in
        // another activity or is detached.
        LoggingHelper.onDestroyView(BaseCameraFragment::class.java.simpleName)

        (activity as GallazaMainActivity).setSupportActionBar(null)
    }

    protected fun observeCommonState() = observeButtonState()

    protected fun observeButtonState() {
        // viewLifecycleOwner throws while no view exists, so call this from onViewCreated or
        // later.
        gallazaMainViewModel.cameraButtonsState.observe(viewLifecycleOwner,
            Observer<CameraButtonsState?> { state: CameraButtonsState? ->
                if (state == null) {
                    return@Observer
                }
                LoggingHelper.logCameraSessionEvents("facePhotoResult buttons state: $state")

                retakeButton.isEnabled = state.retakeButtonEnabled()
                nextButton.isEnabled = state.nextButtonEnabled()
            })
    }

    /**
     * Retaking uses the same submit path, so it is also logged as confirmButtonPressed.
     */
    protected fun retakeFace(bitmap: Bitmap?, identified: Boolean) = submitPhoto(bitmap, identified)

    protected fun submitPhoto(bitmap: Bitmap?, identified: Boolean) {
        // A null bitmap returns before any logging or submission.
        if (bitmap == null) {
            return
        }
        if (resultCallback != null) {
            // With no current document type the message reads "confirmButtonPressed - null".
            resultCallback!!.onResult(
                GallazaLoggingTypeEnum.CAMERASESSION
                    .tag,
                "confirmButtonPressed - " + gallazaMainViewModel.currentDocumentType?.currentStep,
                gallazaMainViewModel.gallazaSettings.token
            )
        }
        // Logged whether or not a callback exists, then the bitmap and identified flag go to the
        // view model.
        LoggingHelper.logCameraSessionEvents("nextButton pressed facePhotoResult")
        gallazaMainViewModel.onDocumentPhotoTaken(bitmap, identified)
    }
}
