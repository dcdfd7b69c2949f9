/*
 * Wraps listDocumentTypes, sent with the SDK settings token read at call time, in retryWhenError.
 * The Single is returned without subscribing, so the caller picks the schedulers and subscribes.
 */
package app.data.onboarding

import app.api.ApiService
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentType
import io.reactivex.Single

/**
 * Loads the available document types from the API, retrying on errors.
 */
class DocumentTypesFetcher(
    private val apiService: ApiService,
    private val storeUserDetails: SettingsProvider,
) {
    fun getDocumentTypes(): Single<List<DocumentType>> =
        retryWhenError(
            apiService.listDocumentTypes(storeUserDetails.getSdkSettings().token),
            5,
            5,
            false
        )
}
