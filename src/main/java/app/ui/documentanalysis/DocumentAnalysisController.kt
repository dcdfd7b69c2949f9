package app.ui.documentanalysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.identification.viewmodel.IdentificationViewModel
import app.identify.document.update.DocumentUpdateState
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallazaSdk.R

/**
 * Binds the photo result controls to the analysis state and shows the matching dialog; the view
 * IDs it looks up must exist in the layout of the active design flow, or the lateinit fields stay
 * unset.
 */
class DocumentAnalysisController(
    val gallazaMainViewModel: IdentificationViewModel,
    private val view: View,
    private val viewLayoutInflater: LayoutInflater,
    private val viewLifecycleOwner: LifecycleOwner,
    val context: Context
) {

    private var analysisDialog: AlertDialog? = null
    /**
     * Always assigned in init under both flows, so later calls can use it without a null check.
     */
    private lateinit var nextButton :Button
    private lateinit var retakePhotoView : View
    /**
     * Nullable because only the V2 branch assigns it; the other flow leaves it, the loading view
     * and the retake title null.
     */
    private var resultCardView : CardView? = null
    private var loadingView :View? = null
    private var retakeButtonTitle : TextView? = null


    /**
     * In the initialization block, the UI components are looked up; which views are used
     * depends on whether the V2 design flow is enabled.
     */
    init {

        // Determine and assign properties based on the new enhanced flow configuration.
        if (gallazaMainViewModel.isDesignV2FlowEnabled){

            retakePhotoView = view.findViewById(R.id.gallaza_imageview_photo_result_retake_photo)
            nextButton = view.findViewById(R.id.gallaza_button_photo_result_next_step)
            retakeButtonTitle = view.findViewById(R.id.gallaza_textview_photo_result_retake_button_title)
            loadingView = view.findViewById(R.id.gallaza_spinkitview_photo_result_loading_photo)
            resultCardView = view.findViewById(R.id.gallaza_cardview_photo_result)

        } else {

            // Assign properties based on the original flow configuration when the enhanced flow is not enabled.
            nextButton = view.findViewById(R.id.nextButton)
            // Neither loading view nor result card is assigned here, so the hide step after the
            // dialog does nothing in this flow.
            retakePhotoView = view.findViewById(R.id.recreateButton)

        }

    }

    /**
     * Shows the non-cancelable document analysis dialog
     * and hides the photo result controls.
     */
    private fun showDocumentAnalysisDialog()

    {

        /**
         * Both flows inflate the same document analysis layout.
         */
        if (gallazaMainViewModel.isDesignV2FlowEnabled){

            val builder = AlertDialog.Builder(context, R.style.GallazaStyleAlertDialog)
            val view = viewLayoutInflater.inflate(R.layout.gallaza_dialog_document_camera_session_document_analysis_v2, null)
            builder.setView(view)
            // Overwrites any earlier dialog reference, so a second Failure before a cancel leaves
            // the first dialog showing with no way to close it from here.
            analysisDialog = builder.create()
            // Set before show so the user cannot back out of the analysis dialog; only
            // cancelDialog closes it.
            analysisDialog?.setCancelable(false)

            analysisDialog?.show()

        }else{

            val builder = AlertDialog.Builder(context, R.style.GallazaStyleAlertDialog)
            val view = viewLayoutInflater.inflate(R.layout.gallaza_dialog_document_camera_session_document_analysis_v2, null)
            builder.setView(view)
            analysisDialog = builder.create()
            analysisDialog?.setCancelable(false)

            analysisDialog?.show()

        }


        /**
         * Both the retake photo view and the next button are faded out and disabled.
         */
        nextButton
            .animate()
            .alpha(0f)
            .duration = 300

        // The fade only changes alpha; disabling blocks taps during and after the 300 ms
        // animation.
        nextButton.isEnabled = false

        retakePhotoView
            .animate()
            .alpha(0f)
            .setDuration(300)

        retakePhotoView.isEnabled = false

        retakeButtonTitle?.let {
            it.animate().alpha(0f).duration = 300
        }

        /**
         * The result card and loading views exist only in the V2 flow; they are hidden when present.
         */

        resultCardView?.let { it.visibility = (View.INVISIBLE) }
        loadingView?.let { it.visibility = (View.INVISIBLE) }

    }

    /**
     * Shows the document analysis information dialog; its button resets the state
     * and restarts the session.
     */
    private fun showInformationDialog() {

        // Closes the analysis dialog first so the two dialogs do not stack.
        cancelDialog()
        val builder = AlertDialog.Builder(context, R.style.GallazaStyleAlertDialog)
        builder.setTitle(context.resources.getString(R.string.gallaza_alert_title_document_analysis_information))
        builder.setMessage(context.resources.getString(R.string.gallaza_alert_message_document_analysis_information))

        builder.setPositiveButton(context.resources.getString(R.string.gallaza_alert_positive_button_document_analysis_information))
        { dialog, _ ->

        gallazaMainViewModel.documentAnalysisStateLiveData.value = DocumentUpdateState.InProgress
        (context as GallazaMainActivity).resetFlow()
          dialog.dismiss()
        }

        val informationDialog = builder.create()

        informationDialog.show()
        // Called after show; the dialog still becomes non-cancelable, so only the positive button
        // closes it.
        informationDialog.setCancelable(false)

        /**
         * Set text color of the positive button to a specific color based on the enhanced flow configurations.
         */

        if (gallazaMainViewModel.isDesignV2FlowEnabled)
            // getButton returns a button only after show, which is why the color is set after the
            // show call above.
            informationDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setTextColor(context.resources.getColor(R.color.gallazaMainColorV2))
        else informationDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            ?.setTextColor(context.resources.getColor(R.color.gallazaColorAccent))

    }


    private fun resetState() {

        gallazaMainViewModel.documentAnalysisStateLiveData.value =
            DocumentUpdateState.InProgress
        // The state is reset first; the observer then sees InProgress and does nothing, and the
        // dialog closes.
        cancelDialog()

    }


    fun dismissDialog() {
        cancelDialog()
    }

    private fun cancelDialog()
    {
        // Does nothing when no analysis dialog has been created yet.
        analysisDialog?.cancel()
    }

    fun observeState(){

        // Tied to viewLifecycleOwner, so updates stop when that lifecycle is destroyed; LiveData
        // also replays the current value on subscribe.
        gallazaMainViewModel.documentAnalysisStateLiveData.observe(
            viewLifecycleOwner,
            Observer { analysisState ->
                when (analysisState) {
                    is DocumentUpdateState.InProgress -> {
                    }
                    is DocumentUpdateState.Cancelled -> {
                        showInformationDialog()
                    }
                    is DocumentUpdateState.Failure -> {
                        showDocumentAnalysisDialog()
                    }

                    is DocumentUpdateState.Success -> {
                        // Cancel the current analysis dialog
                        resetState()
                    }
                }
            })


    }


}
