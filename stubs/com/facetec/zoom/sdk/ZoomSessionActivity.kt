// Stand-in for the FaceTec liveness SDK's session screen (the real one needs a device camera and a
// renderer). A launch before ZoomSDK was initialised with a licence is refused: the face-map
// processor gets a NOT_INITIALIZED result and no screen opens. Otherwise the screen opens with the
// launch Intent, to which the run adds the session's input as extras: "picture" (an image file the
// face metrics are made from), "status" (a ZoomSessionStatus name; without it the status is
// SESSION_COMPLETED_SUCCESSFULLY if a picture was given, else CAMERA_INITIALIZATION_ISSUE) and, for
// the ID check, "idScanFront" and "idScanBack" (document image files; no front gives UNSUCCESS).
// The processors get the results, and the screen finishes with RESULT_OK and the ZoomSessionResult.
package com.facetec.zoom.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import java.io.File
import java.util.UUID

class ZoomSessionActivity : Activity(), ZoomFaceMapResultCallback, ZoomIDScanResultCallback {
    private lateinit var result: ZoomSessionResult

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val processor = faceMapProcessor ?: return finish()
        window.decorView.setBackgroundColor(ZoomSDK.currentCustomization.frameCustomization.backgroundColor)
        val picture = picture("picture")
        val status = intent.getStringExtra("status")?.let { ZoomSessionStatus.valueOf(it) }
            ?: if (picture != null) ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY
            else ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE
        val sessionId = intent.getStringExtra("sessionToken") ?: UUID.randomUUID().toString()
        result = ZoomSessionResult(status, sessionId, picture?.let { ZoomFaceMetrics(it) })
        processor.processZoomSessionResultWhileZoomWaits(result, this)
    }

    private fun picture(extra: String): Bitmap? =
        intent.getStringExtra(extra)?.takeIf { File(it).isFile }?.let { BitmapFactory.decodeFile(it) }

    private fun images(picture: Bitmap?) = ArrayList(listOfNotNull(picture?.let { base64(jpeg(it, 90)) }))

    override fun succeed() = cancel()

    override fun succeed(nextStep: ZoomIDScanNextStep) {
        val processor = idScanProcessor ?: return cancel()
        val front = picture("idScanFront")
        val back = if (nextStep == ZoomIDScanNextStep.SELECT_ID_CARD) picture("idScanBack") else null
        val scan = if (front == null) ZoomIDScanResult(ZoomIDScanStatus.UNSUCCESS, null) else ZoomIDScanResult(
            ZoomIDScanStatus.SUCCESS,
            ZoomIDScanMetrics(jpeg(front, 100), result.sessionId, images(front), images(back))
        )
        processor.processZoomIDScanResultWhileZoomWaits(scan, this)
    }

    override fun cancel() {
        faceMapProcessor = null
        idScanProcessor = null
        setResult(RESULT_OK, Intent().putExtra("result", result))
        finish()
    }

    companion object {
        private var faceMapProcessor: ZoomFaceMapProcessor? = null
        private var idScanProcessor: ZoomIDScanProcessor? = null

        private val refused = object : ZoomFaceMapResultCallback {
            override fun succeed() {}
            override fun succeed(nextStep: ZoomIDScanNextStep) {}
            override fun cancel() {}
        }

        @JvmStatic
        fun createAndLaunchZoomSession(activity: Activity, processor: ZoomFaceMapProcessor) =
            createAndLaunchZoomSession(activity, processor, null, null)

        @JvmStatic
        fun createAndLaunchZoomSession(
            context: Context,
            processor: ZoomFaceMapProcessor,
            idScanProcessor: ZoomIDScanProcessor?,
            sessionToken: String?
        ) {
            if (ZoomSDK.getStatus(context) != ZoomSDKStatus.INITIALIZED) {
                val notInitialized = ZoomSessionResult(ZoomSessionStatus.NOT_INITIALIZED, null, null)
                return processor.processZoomSessionResultWhileZoomWaits(notInitialized, refused)
            }
            faceMapProcessor = processor
            this.idScanProcessor = idScanProcessor
            val intent = Intent(context, ZoomSessionActivity::class.java).putExtra("sessionToken", sessionToken)
            (context as Activity).startActivityForResult(intent, 4000)
        }

        @JvmStatic
        fun getZoomSessionResultFromActivityResult(data: Intent): ZoomSessionResult? =
            data.getSerializableExtra("result") as ZoomSessionResult?
    }
}
