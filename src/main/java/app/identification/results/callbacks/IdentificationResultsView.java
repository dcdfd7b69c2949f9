/*
 * Declares a results screen's operations: load, retry and dismiss calls, a MutableLiveData holding
 * the uploaded-photos state wrapped around a UI view model, and updates that replace the photo
 * list or set one photo's status, keyed by its id.
 */
package app.identification.results.callbacks;

import androidx.lifecycle.MutableLiveData;

import app.identification.results.state.IdentificationResultsUIViewModel;

import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsState;
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IdentificationResultsView {
    void load();
    void retry();
    void dismiss();
    @NotNull
    MutableLiveData<IdentificationResultsState<IdentificationResultsUIViewModel>> getUploadedPhotos();
    void updatePhotos(@NotNull List<String> photos);
    void updateStatus(@NotNull String photoId, @NotNull IdentificationResultsUploadedPhotosState.IdentificationResultsStatus status);
}
