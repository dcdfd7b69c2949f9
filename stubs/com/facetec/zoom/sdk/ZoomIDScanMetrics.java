// Stand-in for the FaceTec liveness SDK's ID-scan metrics: the scan is the front picture as JPEG,
// the front and back images are the pictures' JPEGs in Base64.
package com.facetec.zoom.sdk;

import android.util.Base64;

import java.util.ArrayList;

public class ZoomIDScanMetrics {
    private final byte[] idScan;
    private final String sessionId;
    private final ArrayList<String> frontImages;
    private final ArrayList<String> backImages;

    ZoomIDScanMetrics(byte[] idScan, String sessionId, ArrayList<String> frontImages, ArrayList<String> backImages) {
        this.idScan = idScan;
        this.sessionId = sessionId;
        this.frontImages = frontImages;
        this.backImages = backImages;
    }

    public byte[] getIDScan() {
        return idScan;
    }

    public String getIDScanBase64() {
        return Base64.encodeToString(idScan, Base64.NO_WRAP);
    }

    public String getSessionId() {
        return sessionId;
    }

    public ArrayList<String> getFrontImagesCompressedBase64() {
        return frontImages;
    }

    public ArrayList<String> getBackImagesCompressedBase64() {
        return backImages;
    }
}
