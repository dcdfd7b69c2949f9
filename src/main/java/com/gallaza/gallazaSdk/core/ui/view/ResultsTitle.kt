package com.gallaza.gallazaSdk.core.ui.view

import android.app.Dialog
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass

/**
 * The names GallazaMainActivity and its screens use for IdentificationFlowActivity's members, with
 * the progress dialog and the loading and picker setters they call.
 */
open class ResultsTitle : IdentificationFlowActivity() {
    private var progressDialog: Dialog? = null

    fun observeVisibility() = observeFaceCameraSession()

    /**
     * The loading flag shows the progress dialog and hides it.
     */
    fun observeHideState() {
        mainViewModel.loadingLiveData.observe(this, Observer { loading ->
            if (loading == true) {
                if (progressDialog == null) {
                    progressDialog = Dialog(this).apply {
                        setContentView(ProgressBar(context))
                        setCancelable(false)
                    }
                }
                progressDialog?.show()
            } else {
                dismissProgress()
            }
        })
    }

    fun getProgressDialog(): Dialog? = progressDialog

    fun dismissProgress() {
        progressDialog?.dismiss()
    }

    fun setLoadingVisible(visible: Boolean) {
        mainViewModel.loadingLiveData.value = visible
    }

    // The picker's result must not be dropped as the first result after a restore.
    fun setPickingImage(picking: Boolean) {
        skipNextResult = picking
    }

    // A pending permission request sends the app to the background; the timeout must not navigate.
    fun setPermissionRequestPending(pending: Boolean) = setSuppressNavigation(pending)

    fun selectDocumentType(documentTypeClass: DocumentTypeClass) = startDocumentCapture(documentTypeClass)

    fun finishCapture() = handleBackAction()
    fun navigateBack() = handleBackAction()
    fun handleBackPress() = handleBackAction()
    fun handleBackNavigation() = handleBackAction()
    fun onResultBackPressed() = handleBackAction()
    fun returnToPreviousStep() = handleBackAction()

    fun exitSdk() = showCloseDialog()
    fun exitActivity() = onContinueClicked()
    fun exitFlow() = onContinueClicked()
    fun exitSession() = onContinueClicked()
    fun finishIdentification() = onContinueClicked()

    fun continueIdentification() = resetSessionState()
    fun openFaceStepFlow() = resetSessionState()
    fun resetToolbarState() = resetSessionState()

    fun initializeUiAndStartSession() = resetFlow()

    fun showCameraError() = showRestartDialog()
    fun handleCameraError() = showRestartDialog()
}
