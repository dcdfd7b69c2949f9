/*
 * Maps a failed network call to a backend error identifier string. Only a Retrofit HttpException
 * reaches parseErrorIdentifier, which reads the error body for codes 300 to 499 and decodes it
 * with lenient Gson into GallazaErrorResponse. Non-HTTP errors, unreadable or malformed bodies, a
 * missing identifier and every other status code all yield GALLAZA_SERVER_ERROR_IDENTIFIER.
 */
package app.identifier.error

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper
import okhttp3.ResponseBody
import retrofit2.HttpException

class ErrorParser {

    private fun parseErrorIdentifier(code: Int, body: ResponseBody?): String {
        return if (300 <= code && 499 >= code) {
            val stringJsonParser = JsonParser()
            var errorResponseJson: String?
            try {
                // string() consumes the response stream, so the body can be read only once.
                errorResponseJson = body?.string()
            } catch (e: Exception) {
                return ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
            }

            try {
                val element = stringJsonParser.parse(errorResponseJson)
                val gson = GsonBuilder().setLenient().create()
                val errorResponse = gson.fromJson(element, GallazaErrorResponse::class.java)
                // A body without an identifier field, such as {}, decodes to a null identifier,
                // which falls back to the server-error identifier.
                return errorResponse.identifier ?: ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER

            } catch (e: Exception) {
                return ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
            }

        } else if (code >= 500) {
            return ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
        } else {
            return ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
        }

    }

    fun extractIdentifier(error: Throwable): String {

        if (error is HttpException) {
            return try {
                parseErrorIdentifier(error.code(), error.response()?.errorBody())
            } catch (e: Exception) {
                ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
            }
        } else {
            return ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER
        }
    }
}
