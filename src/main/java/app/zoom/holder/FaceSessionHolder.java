package app.zoom.holder;

import app.liveness.license.LivenessLicense;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FaceSessionHolder {

    // store face session
    void setFaceSession(@NotNull LivenessLicense faceSession);

    /**
     * Null until setFaceSession has been called.
     */
    @Nullable
    LivenessLicense getFaceSession();
}
