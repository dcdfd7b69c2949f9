package app.liveness.sdk.init;

import app.liveness.state.LivenessSessionState;

import com.facetec.zoom.sdk.ZoomFaceMapProcessor;

import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

/**
 * Adds Rx streams to the Zoom face map processor so callers can observe success, close and
 * result.
 */
public interface FaceMapProcessor extends ZoomFaceMapProcessor {

    @NotNull
    PublishSubject<Boolean> getSuccessSubject();

    @NotNull
    PublishSubject<Boolean> getCloseSubject();

    @NotNull
    PublishSubject<LivenessSessionState> getResultSubject();
}
