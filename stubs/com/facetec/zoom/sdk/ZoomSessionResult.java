// Stand-in for the FaceTec liveness SDK's session result, as ZoomSessionActivity builds it from what
// the run hands the session; it travels in the session's result Intent.
package com.facetec.zoom.sdk;

import java.io.Serializable;

public class ZoomSessionResult implements Serializable {
    private final ZoomSessionStatus status;
    private final String sessionId;
    private final ZoomFaceMetrics faceMetrics;

    ZoomSessionResult(ZoomSessionStatus status, String sessionId, ZoomFaceMetrics faceMetrics) {
        this.status = status;
        this.sessionId = sessionId;
        this.faceMetrics = faceMetrics;
    }

    public ZoomSessionStatus getStatus() {
        return status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ZoomFaceMetrics getFaceMetrics() {
        return faceMetrics;
    }
}
