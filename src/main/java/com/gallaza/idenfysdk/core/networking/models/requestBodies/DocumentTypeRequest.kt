package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * The chosen document type's name (POST document/set).
 */
data class DocumentTypeRequest(val authToken: String, val documentType: String?)
