/*
 * Declares Retrofit POST calls to the liveness service, each sending a JSON body and returning an
 * RxJava Single that emits once or fails. requestSessionToken has its reply parsed into
 * SessionTokenResponse. The other calls return the raw ResponseBody for the caller to read.
 */
package app.liveness.api;

import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.LivenessCheck;

import app.liveness.model.SessionTokenResponse;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LivenessApi {

    /**
     * These paths have no leading slash, so Retrofit resolves them against the base URL its
     * instance was built with.
     */
    @POST("liveliness/session-token")
    @Headers({"Content-Type: application/json"})
    @NotNull
    Single<SessionTokenResponse> requestSessionToken(@Body @NotNull AuthTokenRequest authTokenRequest);

    @POST("liveliness/enrollment")
    @Headers({"Content-Type: application/json"})
    @NotNull
    Single<ResponseBody> submitEnrollment(@Body @NotNull RequestBody body);

    @POST("liveliness/verify-id")
    @Headers({"Content-Type: application/json"})
    @NotNull
    Single<ResponseBody> verifyId(@Body @NotNull RequestBody body);

    /**
     * The face liveness result (face map and audit trail). The path is not in the code; this one
     * sits beside the other liveness calls.
     */
    @POST("liveliness/check")
    @Headers({"Content-Type: application/json"})
    @NotNull
    Single<ResponseBody> sendLiveness(@Body @NotNull LivenessCheck livenessCheck);
}
