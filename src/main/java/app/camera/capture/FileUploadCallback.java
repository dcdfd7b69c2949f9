package app.camera.capture;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A callback for handling the completion of a file upload.
 */
public interface FileUploadCallback {
    /**
     * Called when the file upload process has completed.
     *
     * @param fileToDelete The local {@code File} of the uploaded image. It may be {@code null}.
     * @param message      A status message.
     * @param side         The side of the document that was uploaded.
     * @param isRetryable  Whether the failed request can be retried.
     * @param dataStreams  The list of data streams that were part of the payload.
     */
    void onResult(@Nullable File fileToDelete, @NotNull String message, @NotNull String side, boolean isRetryable, @NotNull List<String> dataStreams);
}
