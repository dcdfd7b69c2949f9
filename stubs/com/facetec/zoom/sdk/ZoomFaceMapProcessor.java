// Stand-in for the FaceTec liveness SDK's face-map processor: the session hands it its result.
package com.facetec.zoom.sdk;

public interface ZoomFaceMapProcessor {
    void processZoomSessionResultWhileZoomWaits(ZoomSessionResult result, ZoomFaceMapResultCallback callback);
}
