/*
 * Non-null form of PartnerInfoDTO. Country becomes the sealed IssuingCountryInPartnerInfo, and the
 * nullable blacklist, residence-permit flag and personalisation become required.
 * confirmationScreenEnabled has no counterpart in the DTO.
 */
package com.gallaza.idenfysdk.core.networking.models.responseBodies

data class PartnerInfo(
    val canUpload: Boolean,
    val country: IssuingCountryInPartnerInfo,
    val countriesBlacklist: List<String>,
    val zoomLiveliness: Boolean,
    val useZoomIdCheck: Boolean,
    val smartEnginesMobile: Boolean,
    val percentOfDocScanning: Int,
    val residencePermitAndIdCard: Boolean,
    val recordIdentification: Boolean,
    val isShowDocumentSelection: Boolean,
    val personalisation: Personalisation,
    val reviewSuccessful: Boolean,
    val reviewFailed: Boolean,
    val showInstruction: Boolean,
    val skipCountrySelection: Boolean,
    val skipDocumentOnboarding: Boolean,
    val skipDocumentSelection: Boolean,
    val skipWaitingForResults: Boolean,
    val confirmationScreenEnabled: Boolean
)
