// Stand-in for the FaceTec liveness SDK's face metrics, made from the picture handed to the session:
// the face map is the picture as JPEG; the audit trail is the picture scaled to the audit-trail
// height set on ZoomSDK, as JPEG at quality 90 and (low quality) 30.
package com.facetec.zoom.sdk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.Serializable

class ZoomFaceMetrics internal constructor(picture: Bitmap) : Serializable {
    val zoomFacemap = jpeg(picture, 100)
    val faceMapBase64: String = base64(zoomFacemap)
    val auditTrailCompressedBase64: Array<String>
    val lowQualityAuditTrailCompressedBase64: Array<String>

    init {
        val height = ZoomSDK.trailType.height
        val frame = Bitmap.createScaledBitmap(picture, picture.width * height / picture.height, height, true)
        auditTrailCompressedBase64 = arrayOf(base64(jpeg(frame, 90)))
        lowQualityAuditTrailCompressedBase64 = arrayOf(base64(jpeg(frame, 30)))
    }

    /** Decoded afresh on each call, as callers recycle the frames. */
    val auditTrail: List<Bitmap>
        get() = auditTrailCompressedBase64.map {
            val bytes = Base64.decode(it, Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
}

internal fun jpeg(bitmap: Bitmap, quality: Int): ByteArray {
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
    return out.toByteArray()
}

internal fun base64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
