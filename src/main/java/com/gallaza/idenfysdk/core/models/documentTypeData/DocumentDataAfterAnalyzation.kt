/*
 * Holds the analysis DTO's five fields, none of them nullable.
 */
package com.gallaza.idenfysdk.core.models.documentTypeData

data class DocumentDataAfterAnalyzation(
    val documentType: String,
    val identificationSteps: List<String>,
    val processingId: String,
    val frontProcessingId: String,
    val backProcessingId: String
)
