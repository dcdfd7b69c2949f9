package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * A finished liveness session's face map and audit trail, Base64-encoded, for upload.
 */
data class LivenessCheck(
    val token: String,
    val mobileToken: String?,
    val livenessSessionDataBase64: String,
    val livenessAuditTrailsBase64: List<String>
)
