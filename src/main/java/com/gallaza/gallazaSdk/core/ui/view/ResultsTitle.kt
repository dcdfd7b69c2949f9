package com.gallaza.gallazaSdk.core.ui.view

import android.app.Dialog
import android.widget.ProgressBar
import androidx.lifecycle.Observer

/**
 * Adds to IdentificationFlowActivity the progress dialog and the loading and picker setters that
 * GallazaMainActivity and its screens call, and observeVisibility, GallazaMainActivity's name for
 * observeFaceCameraSession.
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
                // The dialog is built once and reused. It cannot be cancelled, so only the loading
                // flag closes it.
                if (progressDialog == null) {
                    progressDialog = Dialog(this).apply {
                        setContentView(ProgressBar(context))
                        setCancelable(false)
                    }
                }
                progressDialog?.show()
            } else {
                // Dismissing a dialog that is not showing does nothing. The dialog is kept for the
                // next show.
                dismissProgress()
            }
        })
    }

    fun getProgressDialog(): Dialog? = progressDialog

    fun dismissProgress() {
        progressDialog?.dismiss()
    }

    fun setLoadingVisible(visible: Boolean) {
        // This sets value, not postValue, so it must be called on the main thread.
        mainViewModel.loadingLiveData.value = visible
    }

    // The picker's result must not be dropped as the first result after a restore.
    fun setPickingImage(picking: Boolean) {
        skipNextResult = picking
    }
}
