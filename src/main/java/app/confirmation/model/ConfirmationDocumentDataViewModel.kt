/*
 * Holds, as one immutable value, the document step labels, the current document type and whether
 * the partner has zoom enabled.
 */
package app.confirmation.model

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum

data class ConfirmationDocumentData(
    val documentSteps: List<String>,
    val currentDocument: DocumentTypeEnum,
    val hasPartnerEnabledZoom: Boolean
)
