package app.zoom.holder;

import app.liveness.model2.LivenessLicense;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FaceSessionHolder {

    // store face session
    void setLicense(@NotNull LivenessLicense faceSession);

    /**
     * Null until setLicense has been called.
     */
    @Nullable
    LivenessLicense getFaceSession();
}
