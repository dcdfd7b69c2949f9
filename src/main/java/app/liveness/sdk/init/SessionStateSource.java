/*
 * Exposes a resettable BehaviorSubject holding the latest LivenessLicense for late subscribers.
 */
package app.liveness.sdk.init;

import app.liveness.model2.LivenessLicense;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

public interface SessionStateSource {

    void reset();

    @NotNull
    BehaviorSubject<LivenessLicense> getSessionSubject();
}
