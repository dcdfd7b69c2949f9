/*
 * Lets the review screen stop waiting by clearing the upload listeners. continueFlow and
 * stopWaiting both do exactly this.
 */
package ui.identification.viewmodel

import androidx.lifecycle.ViewModel
import app.identification.callbacks.delivery.ResultsUploadListener

class ReviewStatusViewModel(

        private val callbacksHandlingUseCase: ResultsUploadListener

) : ViewModel() {

    fun continueFlow() = callbacksHandlingUseCase.clearListeners()

    fun stopWaiting() = continueFlow()

}
