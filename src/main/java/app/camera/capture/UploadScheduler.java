package app.camera.capture;

import com.gallaza.idenfysdk.core.networking.models.requestBodies.S3RequestData;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an abstraction for a task scheduler responsible for handling
 * intermediate file uploads during the document scanning flow.
 */
public interface UploadScheduler {

    /**
     * Performs an asynchronous upload task.
     *
     * @param uploadTokens A {@code CompositeDisposable} used to manage the upload's lifecycle.
     * @param request      The {@code S3RequestData} for the pre-signed URL request.
     * @param imageFile    The {@code File} containing the data to be uploaded.
     * @param side         The side of the document.
     * @param frames       Other data frames associated with the upload.
     * @param isRetryable  Whether the upload operation may be retried.
     */
    void startUpload(@NotNull CompositeDisposable uploadTokens, @NotNull S3RequestData request, @NotNull File imageFile, @NotNull String side, @NotNull List<String> frames, boolean isRetryable);
}
