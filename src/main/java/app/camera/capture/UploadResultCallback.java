package app.camera.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A callback for delivering the result of an intermediate data upload.
 */
public interface UploadResultCallback {
    /**
     * Called when an intermediate upload has finished.
     *
     * @param dataStreams The data that was attempted to be uploaded.
     * @param message     A status message.
     * @param side        The side of the document associated with this upload.
     * @param isRetryable Whether the operation can be retried.
     */

    void onResult(@NotNull List<String> dataStreams, @NotNull String message, @NotNull String side, boolean isRetryable);
}
