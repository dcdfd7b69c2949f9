/*
 * Saves a LivenessLicense, and fetches one as a Single that emits once or fails.
 */
package app.zoom.source;

import app.liveness.model2.LivenessLicense;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

public interface SessionSource {

    void saveLicense(@NotNull LivenessLicense livenessLicense);

    @NotNull
    Single<LivenessLicense> fetchSession();
}
