/*
 * Hands out the uploaded-photos state by delegating to the IdentificationResultsView given at
 * construction. It keeps no state itself, so callers observe whatever MutableLiveData that view
 * returns.
 */
package app.identification.results.presenters

import androidx.lifecycle.MutableLiveData
import app.identification.results.callbacks.IdentificationResultsView
import app.identification.results.state.IdentificationResultsUIViewModel
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsState

class PhotoUploadStateHolder(private val storeUploadedPhotosStateUseCase: IdentificationResultsView) {

    fun getUploadedPhotosState(): MutableLiveData<IdentificationResultsState<IdentificationResultsUIViewModel>> {
        return storeUploadedPhotosStateUseCase.getUploadedPhotos()
    }
}
