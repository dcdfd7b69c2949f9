/*
 * Uploads a Zoom face map for enrollment. It builds a JSON body from the session result, a fresh
 * random UUID and the auth token, then posts it through LivenessApi.submitEnrollment with
 * retryWhenError applied.
 */
package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases

import app.liveness.api.LivenessApi
import app.liveness.json.ZoomResultJsonBuilder
import com.facetec.zoom.sdk.ZoomSessionResult
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import io.reactivex.Single
import java.util.UUID
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class EnrollUserUseCase(private val apiService: LivenessApi) {

    private fun buildRequestBody(authToken: String, zoomSessionResult: ZoomSessionResult): RequestBody {
        // A new UUID is generated each time a body is built, and the body is built once per
        // uploadFaceMap call.
        val jsonObject = ZoomResultJsonBuilder.buildSessionJson(
            zoomSessionResult, UUID.randomUUID().toString()
        )
        jsonObject.put("authToken", authToken)
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
    }

    /**
     * The returned Single is lazy. Nothing is sent until a caller subscribes, and the presenter
     * does that on its io scheduler.
     */
    fun uploadFaceMap(authToken: String, zoomSessionResult: ZoomSessionResult): Single<ResponseBody> {
        val requestBody = buildRequestBody(authToken, zoomSessionResult)
        return apiService.submitEnrollment(requestBody)
            .retryWhenError(5, 5L, false)
    }
}
