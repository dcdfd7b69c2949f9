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

    void clearUploadSession();

    void onDocumentTypeSet();

    void resetDocumentTypeSet();

    void resetIssuingCountrySet();

    void onIssuingCountrySet();

    void onLivenessCompleted();

    void resetPhotoUploaded();

    /**
     * requestNumber is the number that registerUpload registered for this upload; step names the
     * uploaded step.
     */
    void onPhotoUploaded(@NotNull Object response, @NotNull List<String> stepList, int requestNumber, @NotNull String step);

    void registerUpload(int requestNumber);

    void onSessionStarted();

    /**
     * A BehaviorSubject replays its latest value, so a late subscriber immediately sees the
     * current session state.
     */
    @NotNull
    BehaviorSubject<Boolean> isSessionStartedStream();

    @NotNull
    BehaviorSubject<Boolean> isFacePhotoUploadedStream();

    /**
     * Null until a document type has been chosen.
     */
    @Nullable
    DocumentTypeClass getDocumentType();

    @NotNull
    BehaviorSubject<Boolean> isPhotoUploadedStream();

    void stopObservingProcessing();

    void observeProcessing();

    void startProcessing();
}
