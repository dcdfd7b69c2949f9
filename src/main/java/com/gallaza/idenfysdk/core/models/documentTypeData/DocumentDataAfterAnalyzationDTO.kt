package com.gallaza.idenfysdk.core.models.documentTypeData

/**
 * The backend's analysis of the document's front photo (GET document/get).
 */
data class DocumentDataAfterAnalyzationDTO(
    val documentType: String?,
    val identificationSteps: List<String>?,
    val processingId: String?,
    val frontProcessingId: String?,
    val backProcessingId: String?
)
