/*
 * Turns Zoom SDK face and ID scan results into org.json objects. buildSessionJson holds the face
 * map, the session id and the first audit trail images. buildIdScanJson combines a face map with
 * ID scan data and the first front and back images. A failed put is caught and printed, and the
 * object is still returned, so callers can get one with some keys missing.
 */
package app.liveness.json;

import com.facetec.zoom.sdk.ZoomIDScanResult;
import com.facetec.zoom.sdk.ZoomSessionResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON objects from Zoom SDK results.
 */
public class ZoomResultJsonBuilder {

    /**
     * The face map comes from faceResult, but the sessionId field comes from the ID scan metrics,
     * not from the face session.
     */
    public static JSONObject buildIdScanJson(ZoomIDScanResult idScanResult, ZoomSessionResult faceResult, String enrollmentIdentifier) {
        String faceMapBase64 = faceResult.getFaceMetrics().getFaceMapBase64();
        String idScanBase64 = idScanResult.getIDScanMetrics().getIDScanBase64();
        String zoomSessionId = idScanResult.getIDScanMetrics().getSessionId();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enrollmentIdentifier", enrollmentIdentifier);
            jsonObject.put("faceMap", faceMapBase64);
            jsonObject.put("idScan", idScanBase64);
            jsonObject.put("sessionId", zoomSessionId);

            ArrayList frontImages = idScanResult.getIDScanMetrics().getFrontImagesCompressedBase64();
            ArrayList backImages = idScanResult.getIDScanMetrics().getBackImagesCompressedBase64();

            // Only the first image of each list is sent. An empty list leaves its key out entirely
            // rather than writing null.
            if (frontImages.size() > 0) {
                jsonObject.put("idScanFrontImage", frontImages.get(0));
            }

            if (backImages.size() > 0) {
                jsonObject.put("idScanBackImage", backImages.get(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject buildSessionJson(ZoomSessionResult result, String enrollmentIdentifier) {
        String faceMapBase64 = result.getFaceMetrics().getFaceMapBase64();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enrollmentIdentifier", enrollmentIdentifier);
            jsonObject.put("faceMap", faceMapBase64);
            jsonObject.put("sessionId", result.getSessionId());

            // The same first-element rule applies to both audit trail arrays; a zero-length array
            // omits its key.
            if (result.getFaceMetrics().getAuditTrailCompressedBase64().length > 0) {
                jsonObject.put("auditTrailImage", result.getFaceMetrics().getAuditTrailCompressedBase64()[0]);
            }

            if (result.getFaceMetrics().getLowQualityAuditTrailCompressedBase64().length > 0) {
                jsonObject.put("lowQualityAuditTrailImage", result.getFaceMetrics().getLowQualityAuditTrailCompressedBase64()[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
