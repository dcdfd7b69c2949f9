package app.api;

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzationDTO;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentType;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.CountrySetRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.DocumentTypeRequest;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.PresignedUrlModel;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.S3RequestData;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.SetDeviceTypeForAPI;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.StreamPost;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfoDTO;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.URLResponse;

import app.liveness.dto.LivenessLicenseDto;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Contains all the calls that are made to the backend API.
 */
public interface ApiService {

    /**
     * Starts the session for the given auth token.
     *
     * @param body - auth token that is sent to the API.
     * @return Single with the response body.
     */
    @Headers("Content-Type: application/json")
    @POST("token/start-session")
    Single<ResponseBody> startSession(@Body AuthTokenRequest body);

    /**
     * Sets the user device type.
     */
    @Headers("Content-Type: application/json")
    @POST("identification/set/platform")
    Single<SetDeviceTypeForAPI> setPlatform(@Body SetDeviceTypeForAPI body);

    /**
     * Sets the country.
     */
    @Headers("Content-Type: application/json")
    @POST("identification/set/country")
    Single<ResponseBody> setCountry(@Body CountrySetRequest body);

    /**
     * Gets the country code by IP.
     */
    @GET("other/geoip-country")
    Single<CountryCode> getCountryByIP();

    /**
     * Sets the document type.
     */
    @Headers("Content-Type: application/json")
    @POST("document/set")
    Single<ResponseBody> setDocumentType(@Body DocumentTypeRequest body);

    /**
     * Starts the identification process.
     */
    @Headers("Content-Type: application/json")
    @POST("identification/start-process")
    Single<ResponseBody> startProcess(@Body AuthTokenRequest body);


    /**
     * Stores uploaded data.
     *
     * @param body - parameters that are needed to be sent to the API.
     * @return Single with the response body.
     */
    @Headers("Content-Type: application/json")
    @POST("storage/store/upload")
    Single<ResponseBody> uploadFile(@Body StreamPost body);

    /***
     * Stores streamed data.
     *
     * @param body - parameters that are needed to be sent to the API.
     * @return Single with the response body.
     */
    @Headers("Content-Type: application/json")
    @POST("storage/store/stream")
    Single<ResponseBody> uploadStream(@Body StreamPost body);

    /**
     * Sends multipart data to the given URL.
     *
     * @param headersToAddToMultipartRequest - parts of the request.
     * @param typeToNameOfVideo              - url to send the parts to.
     * @return single with the response.
     */
    @Multipart
    @POST
    Single<Response<ResponseBody>> sendParts(@PartMap Map<String, RequestBody> headersToAddToMultipartRequest, @Url String typeToNameOfVideo);

    /**
     * Gets the presigned URL for a video zip.
     *
     * @param getVideoUrlRequest - request data for the URL.
     * @return url to send the video to.
     */
    @Headers("Content-Type: application/json")
    @POST("/storage/url/videozip")
    Single<PresignedUrlModel> getVideoZipUrl(@Body S3RequestData getVideoUrlRequest);


    /**
     * Gets the authentication result.
     */
    @Headers("Content-Type: application/json")
    @POST("identification/get/result")
    Single<AuthenticationResultResponseInternal> getAuthenticationResult(@Body AuthTokenRequest tokenRequest);

    /**
     * Requests a presigned URL for streamed data, sent as the same S3RequestData body that
     * getVideoZipUrl and getUploadUrl take.
     */
    @Headers("Content-Type: application/json")
    @POST("storage/url/stream")
    Single<PresignedUrlModel> getStreamUrl(@Body S3RequestData body);

    /**
     * Requests a presigned URL for a single uploaded file; the returned PresignedUrlModel is what
     * the multipart sendParts calls post to.
     */
    @Headers("Content-Type: application/json")
    @POST("storage/url/upload")
    Single<PresignedUrlModel> getUploadUrl(@Body S3RequestData body);

    /**
     * Fetches partner information for the session identified by the auth token in the body.
     */
    @Headers("Content-Type: application/json")
    @POST("partner/info")
    Single<PartnerInfoDTO> getPartnerInfo(@Body AuthTokenRequest authTokenRequest);

    /**
     * Reads the analysed document data; unlike the POST calls, the auth token travels as a query
     * parameter here.
     */
    @GET("document/get")
    Single<DocumentDataAfterAnalyzationDTO> getDocumentData(@Query("authToken") String authToken);

    /**
     * Lists the document types available to this auth token, again passed as a query parameter
     * rather than a body.
     */
    @GET("document/list")
    Single<List<DocumentType>> listDocumentTypes(@Query("authToken") String authToken);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path
     * segment in the base URL, unlike the relative paths used by most calls here.
     */
    @Headers("Content-Type: application/json")
    @POST("/identification/cancel")
    Single<ResponseBody> cancelIdentification(@Body AuthTokenRequest tokenRequest);

    /**
     * Same multipart upload as sendParts, but asks the server to close the connection afterwards
     * so the pooled connection is not reused for the next request.
     */
    @Headers("Connection: close")
    @Multipart
    @POST
    Single<Response<ResponseBody>> sendPartsConnectionClose(@PartMap Map<String, RequestBody> headersToAddToMultipartRequest, @Url String typeToNameOfVideo);

    /**
     * Gets the URL to redirect to once identification ends.
     */
    @Headers("Content-Type: application/json")
    @POST("identification/get/redirect-url")
    Single<URLResponse> getRedirectUrl(@Body AuthTokenRequest tokenRequest);

    /**
     * Fetches the liveness licence; it takes no auth token, so it can be called before a session
     * exists.
     */
    @GET("liveliness/license/mobile")
    Single<LivenessLicenseDto> getLivenessLicense();
}
