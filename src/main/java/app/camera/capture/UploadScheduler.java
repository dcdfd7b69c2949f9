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
     * @param compositeDisposable A {@code CompositeDisposable} used to manage the upload's lifecycle.
     * @param s3RequestData       The {@code S3RequestData} for the pre-signed URL request.
     * @param image               The {@code File} containing the photo to be uploaded.
     * @param base64              The photo encoded as a base64 string.
     * @param stepList            The list of steps passed on with the upload result.
     * @param isFileUpload        Whether the photo is uploaded as a file rather than as a stream.
     */
    void startUpload(@NotNull CompositeDisposable compositeDisposable, @NotNull S3RequestData s3RequestData, @NotNull File image, @NotNull String base64, @NotNull List<String> stepList, boolean isFileUpload);
}
