package app.identification.flow;

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass;

import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DocumentView {
    void showDocumentType(@NotNull final DocumentTypeClass documentType);

    void showRetakeSteps(@NotNull final RetakeSteps retakeSteps);

    void showDocumentTypeSelected(@NotNull final DocumentTypeClass documentType);

    void showLoading();

    void hideLoading();

    void showNextStep();

    void showCameraError();

    void showUploadProgress();

    void showError();

    void showSuccess();

    /**
     * fileStatus is a plain int with no range fixed here; errorMessage is non-null, so
     * implementations pass an empty string when there is no error.
     */
    void showResultDetails(@NotNull Object fileUri, @NotNull List<String> imageFiles, int fileStatus, @NotNull String errorMessage);

    void showProgress(int progress);

    void clearState();

    /**
     * A BehaviorSubject replays its latest value, so a late subscriber immediately sees the
     * current loading state.
     */
    @NotNull
    BehaviorSubject<Boolean> isLoadingStream();

    @NotNull
    BehaviorSubject<Boolean> isUploadingStream();

    /**
     * Null until a document type has been chosen.
     */
    @Nullable
    DocumentTypeClass getDocumentType();

    @NotNull
    BehaviorSubject<Boolean> isVisibleStream();

    void dismiss();

    void onRetry();

    void onCancel();
}
