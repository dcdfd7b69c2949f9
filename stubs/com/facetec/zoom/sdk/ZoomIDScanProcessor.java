// Stand-in for the FaceTec liveness SDK's ID-scan processor: the session hands it the document scan.
package com.facetec.zoom.sdk;

public interface ZoomIDScanProcessor {
    void processZoomIDScanResultWhileZoomWaits(ZoomIDScanResult result, ZoomIDScanResultCallback callback);
}
