/*
 * Runs the shared part of the document photo result screen: it logs each lifecycle callback, takes
 * the shared main view model and its logging handler from the host activity in onCreate, and keeps
 * the bound buttons, captured bitmap and retake flag for subclasses to fill. Subclasses bind the
 * lateinit views, then call observeCameraPreviewState to enable or disable both buttons, and call
 * submitCapture when the user confirms. The view model must exist before either helper runs, so
 * both depend on onCreate having finished.
 */
package app.gallaza.photoresult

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
import app.identification.viewmodel.GallazaMainViewModel
import app.liveness.GallazaLivenessViewModel
import app.ui.backnav.BackPressFragment
import app.ui.documentanalysis.DocumentAnalysisController
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import java.util.Objects

/**
 * Subclasses must bind all four lateinit views before any helper here touches them, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
open class BaseDocumentPhotoResultFragment : BackPressFragment() {

    protected lateinit var backTextView: TextView
    protected lateinit var backImage: ImageView
    protected lateinit var retakeButton: View
    protected lateinit var nextButton: Button

    protected var capturedBitmap: Bitmap? = null
    protected var retakeAllowed = false
    /**
     * Only this class can assign it; null means confirm events skip the session log.
     */
    protected var sessionLogger: ResultCallback? = null
        private set
    protected lateinit var gallazaMainViewModel: GallazaMainViewModel
    protected var cameraSessionPresenter: DocumentAnalysisController? = null

    override fun clearBindings() {
        // onDestroyView calls this through dynamic dispatch, so every subclass whose view is
        // destroyed must override it to avoid the throw.
        throw NullPointerException()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        super.onCreate(savedInstanceState)

        LoggingHelper.LogLifecycleInfo("onCreateDocumentPhotoResult")

        // Throws if the fragment is not attached, because activity is forced with !!.
        val gallazaScanViewModel =
            ViewModelProviders.of(activity!!).get(GallazaLivenessViewModel::class.java)

        gallazaMainViewModel =
            ViewModelProviders.of(requireActivity()).get(GallazaMainViewModel::class.java)
        // Cached once here; later logging goes through this reference, not a fresh read of
        // loggingHandler.
        sessionLogger = gallazaMainViewModel.loggingHandler
    }

    override fun onStart() {
        super.onStart()
        LoggingHelper.LogLifecycleInfo("onStartDocumentPhotoResult")
    }


    override fun onResume() {
        super.onResume()
        LoggingHelper.LogLifecycleInfo("onResumeDocumentPhotoResult")
    }

    override fun onPause() {
        super.onPause()
        LoggingHelper.LogLifecycleInfo("onPauseDocumentPhotoResult")

    }

    override fun onStop() {
        super.onStop()
        LoggingHelper.LogLifecycleInfo("onStopDocumentPhotoResult")
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggingHelper.LogLifecycleInfo("onDestroyDocumentPhotoResult")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }

    protected fun observeCameraPreviewState() {
        // Tied to viewLifecycleOwner, so it must be called after the view exists and stops once
        // the view is destroyed; a null state is ignored.
        gallazaMainViewModel.cameraButtonsState.observe(
            viewLifecycleOwner,
            Observer { state ->
                if (state == null) return@Observer
                retakeButton.isEnabled = state.retakeEnabled
                nextButton.isEnabled = state.nextEnabled
                LoggingHelper.logCameraSessionEvents("documentPhotoResult buttons state: $state")
            }
        )
    }

    protected fun submitCapture(bitmap: Bitmap?, allowRetake: Boolean) {
        // A null bitmap ends the call here, so nothing is logged and the view model is not
        // notified.
        if (bitmap == null) return

        sessionLogger?.onResult(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "confirmButtonPressed - ${gallazaMainViewModel.currentDocumentType?.getCurrentStep()}",
            gallazaMainViewModel.gallazaSettings.token
        )
        LoggingHelper.logCameraSessionEvents("nextButton pressed documentPhotoResult")
        // allowRetake is passed through unchanged; the caller chooses its value.
        gallazaMainViewModel.onDocumentPhotoTaken(bitmap, allowRetake)
    }

}
