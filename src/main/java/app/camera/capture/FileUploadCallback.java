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
     * Called when the photo is ready for upload.
     *
     * @param file         The local {@code File} the photo was saved to. It may be {@code null}.
     * @param step         The step that the photo belongs to.
     * @param base64       The photo encoded as a base64 string.
     * @param isFileUpload Whether the photo is uploaded as a file rather than as a stream.
     * @param stepList     The list of steps passed on with the upload result.
     */
    void onResult(@Nullable File file, @NotNull String step, @NotNull String base64, boolean isFileUpload, @NotNull List<String> stepList);
}
