package app.zoom.source;

import app.liveness.license.LivenessLicense;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

public interface SessionSource {

    /**
     * Stores the license so a later fetchSession can emit it.
     */
    void storeSession(@NotNull LivenessLicense livenessLicense);

    @NotNull
    Single<LivenessLicense> fetchSession();
}
