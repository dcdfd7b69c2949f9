/*
 * A ViewModel that holds camera-screen settings: an optional executor, progress, CameraX and
 * photo-capture flags, and the photo-taking mode, which starts as WITH_FRAMES. The accessors only
 * store and return values, isReady returns false, and getAspectRatioType classifies a frame size
 * by the nearer of two ratios.
 */
package app.camera.viewmodel;

import androidx.lifecycle.ViewModel;

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType;

import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CameraController extends ViewModel {

    private ExecutorService executor;
    private boolean inProgress;
    private boolean cameraXEnabled;
    private boolean photoCaptureEnabled;
    private CameraXPhotoTakingType takingType = CameraXPhotoTakingType.WITH_FRAMES;

    @Nullable
    public final ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Only the reference is stored; this class never shuts the executor down.
     */
    public final void setExecutor(@Nullable ExecutorService executorService) {
        executor = executorService;
    }

    // Every device that reaches the camera (API 21+, checked by the callers) tries CameraX first;
    // Fotoapparat takes over when binding or capturing fails.
    public final boolean isCameraXSupported() { return true; }

    public final boolean isCameraXEnabled() { return cameraXEnabled; }

    public final void setCameraXEnabled(boolean enabled) { cameraXEnabled = enabled; }

    public final boolean getPhotoCaptureEnabled() { return photoCaptureEnabled; }

    public final void setPhotoCaptureEnabled(boolean enabled) { photoCaptureEnabled = enabled; }

    public final boolean isInProgress() {
        return inProgress;
    }

    public final void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public final boolean isReady() {
        return false;
    }

    @NotNull
    public final CameraXPhotoTakingType getTakingType() {
        return takingType;
    }

    /**
     * True while takingType holds its initial WITH_FRAMES value.
     */
    public final boolean isFrameMode() { return takingType == CameraXPhotoTakingType.WITH_FRAMES; }

    // 0 when the size is closer to 4:3, 1 when closer to 16:9
    public final int getAspectRatioType(int width, int height) {
        // The longer side is divided by the shorter, so orientation does not matter. 1920x1080
        // gives 1.778, which returns 1, and 1280x960 gives 1.333, which returns 0. The midpoint
        // near 1.5556 ties and returns 0. One zero side gives Infinity and returns 0, while both
        // sides zero give NaN and return 1.
        double abs = ((double) Math.max(width, height)) / ((double) Math.min(width, height));
        return Math.abs(abs - 1.3333333333333333) <= Math.abs(abs - 1.7777777777777777) ? 0 : 1;
    }
}
