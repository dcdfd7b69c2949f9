package com.gallaza.idenfysdk.core.models.documentTypeData

/**
 * A document type that the partner accepts, with its capture steps (GET document/list).
 */
data class DocumentType(val type: DocumentTypeEnum, val stepEnums: List<String>)
