/*
 * Outcome of a document analysis: Success carries the rebuilt document type, and Failed carries
 * nothing.
 */
package app.identification.result

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass

sealed class IdentificationResult {
    data class Success(val updatedDocument: DocumentTypeClass) : IdentificationResult()
    object Failed : IdentificationResult()
}
