/*
 * Builds a JSON request from a Zoom ID scan result and the latest session result, adds the auth
 * token and sends it through the liveness API, returning a Single wrapped by retryWhenError.
 */
package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases

import app.liveness.api.LivenessApi
import app.liveness.json.ZoomResultJsonBuilder
import com.facetec.zoom.sdk.ZoomIDScanResult
import com.facetec.zoom.sdk.ZoomSessionResult
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import io.reactivex.Single
import java.util.UUID
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

/** Uploads ID scan captured with ZoomSDK to the backend. */
class UploadZoomIdScanUseCase(
    private val apiService: LivenessApi,
) {

    private fun buildRequestBody(
        authToken: String,
        zoomIDScanResult: ZoomIDScanResult,
        latestZoomSessionResult: ZoomSessionResult,
    ): RequestBody {
        // A new random UUID goes into each request, so uploading the same scan twice yields
        // different JSON.
        val zoomData = ZoomResultJsonBuilder.buildIdScanJson(
            zoomIDScanResult,
            latestZoomSessionResult,
            UUID.randomUUID().toString()
        )
        zoomData.put("authToken", authToken)
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        return RequestBody.create(mediaType, zoomData.toString())
    }

    fun upload(
        authToken: String,
        zoomIDScanResult: ZoomIDScanResult,
        latestZoomSessionResult: ZoomSessionResult,
    ): Single<ResponseBody> {
        // The body, UUID included, is built once here before the Single exists, so it is fixed for
        // that Single.
        return apiService.verifyId(
            buildRequestBody(authToken, zoomIDScanResult, latestZoomSessionResult)
        ).retryWhenError(5, 5L, false)
    }
}
