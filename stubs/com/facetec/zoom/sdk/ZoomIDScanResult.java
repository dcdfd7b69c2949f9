// Stand-in for the FaceTec liveness SDK's ID-scan result, as ZoomSessionActivity builds it from the
// document pictures the run hands the session.
package com.facetec.zoom.sdk;

public class ZoomIDScanResult {
    private final ZoomIDScanStatus status;
    private final ZoomIDScanMetrics metrics;

    ZoomIDScanResult(ZoomIDScanStatus status, ZoomIDScanMetrics metrics) {
        this.status = status;
        this.metrics = metrics;
    }

    public ZoomIDScanStatus getZoomIDScanStatus() {
        return status;
    }

    public ZoomIDScanMetrics getIDScanMetrics() {
        return metrics;
    }
}
