package com.gallaza.idenfysdk.core.networking.models.responseBodies

/**
 * The partner's configuration of the session (POST partner/info).
 */
data class PartnerInfoDTO(
    val canUpload: Boolean,
    val country: String?,
    val countriesBlacklist: List<String>?,
    val zoomLiveliness: Boolean,
    val useZoomIdCheck: Boolean,
    val smartEnginesMobile: Boolean,
    val percentOfDocScanning: Int,
    val residencePermitAndIdCard: Boolean?,
    val recordIdentification: Boolean,
    val isShowDocumentSelection: Boolean,
    val personalisation: Personalisation?,
    val reviewSuccessful: Boolean,
    val reviewFailed: Boolean,
    val showInstruction: Boolean,
    val skipCountrySelection: Boolean,
    val skipDocumentOnboarding: Boolean,
    val skipDocumentSelection: Boolean,
    val skipWaitingForResults: Boolean
)
