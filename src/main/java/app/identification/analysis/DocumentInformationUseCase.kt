/*
 * Reads the token from the user details' gallazaSettings each time it is called and passes it to
 * ApiService.getDocumentData. It returns that Single unchanged, and the presenter subscribes to it
 * once for each analysis trigger.
 */
package app.identification.analysis

import app.api.ApiService
import app.identification.details.IdentificationUserDetails
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzationDTO
import io.reactivex.Single

/**
 * Fetches the document data after analysis for the current session token.
 */
class DocumentInformationUseCase(
    private val apiService: ApiService,
    private val userDetailsService: IdentificationUserDetails
) {
    fun fetchDocumentAnalyzation(): Single<DocumentDataAfterAnalyzationDTO> {
        return apiService.getDocumentData(userDetailsService.gallazaSettings.token)
    }
}
