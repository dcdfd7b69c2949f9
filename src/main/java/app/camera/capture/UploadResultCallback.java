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
     * @param stepList     The list of steps passed on with the upload result.
     * @param base64       The photo encoded as a base64 string.
     * @param step         The step that the photo belongs to.
     * @param isFileUpload Whether the photo is uploaded as a file rather than as a stream.
     */

    void onResult(@NotNull List<String> stepList, @NotNull String base64, @NotNull String step, boolean isFileUpload);
}
