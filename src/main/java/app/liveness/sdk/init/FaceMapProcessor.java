package app.liveness.sdk.init;

import app.liveness.state.LivenessSessionState;

import com.facetec.zoom.sdk.ZoomFaceMapProcessor;

import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

/**
 * Adds Rx streams to the Zoom face map processor so callers can observe status, progress and
 * result.
 */
public interface FaceMapProcessor extends ZoomFaceMapProcessor {

    @NotNull
    PublishSubject<Boolean> getFaceMapStatusSubject();

    @NotNull
    PublishSubject<Boolean> getProgressSubject();

    @NotNull
    PublishSubject<LivenessSessionState> getResultSubject();
}
