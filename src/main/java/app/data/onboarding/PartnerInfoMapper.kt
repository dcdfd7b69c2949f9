/*
 * Converts the PartnerInfoDTO from the API into the PartnerInfo model, replacing several nullable
 * fields with defaults so consumers need no null checks for them. OnboardingDataLoader calls it
 * while building InitialLoadingData.
 */
package app.data.onboarding

import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfoDTO
import com.gallaza.idenfysdk.core.networking.models.responseBodies.Personalisation

object PartnerInfoMapper {

    /**
     * A null country becomes the IssuingCountryNotProvided object. Any string, even an empty one,
     * becomes IssuingCountryProvided.
     */
    private fun toIssuingCountry(country: String?): IssuingCountryInPartnerInfo =
        if (country != null) {
            IssuingCountryInPartnerInfo.IssuingCountryProvided(country)
        } else {
            IssuingCountryInPartnerInfo.IssuingCountryNotProvided
        }

    /**
     * A missing blacklist becomes an empty list and a missing residencePermitAndIdCard becomes
     * false. Missing personalisation becomes branding hidden with the logo shown.
     * confirmationScreenEnabled is always false whatever the DTO holds. All other fields are
     * copied unchanged.
     */
    fun toPartnerInfo(partnerInfoDTO: PartnerInfoDTO): PartnerInfo =
        PartnerInfo(
            canUpload = partnerInfoDTO.canUpload,
            country = toIssuingCountry(partnerInfoDTO.country),
            countriesBlacklist = partnerInfoDTO.countriesBlacklist ?: emptyList(),
            zoomLiveliness = partnerInfoDTO.zoomLiveliness,
            useZoomIdCheck = partnerInfoDTO.useZoomIdCheck,
            smartEnginesMobile = partnerInfoDTO.smartEnginesMobile,
            percentOfDocScanning = partnerInfoDTO.percentOfDocScanning,
            residencePermitAndIdCard = partnerInfoDTO.residencePermitAndIdCard ?: false,
            recordIdentification = partnerInfoDTO.recordIdentification,
            isShowDocumentSelection = partnerInfoDTO.isShowDocumentSelection,
            personalisation = partnerInfoDTO.personalisation ?: Personalisation(
                showBranding = false,
                showLogo = true
            ),
            reviewSuccessful = partnerInfoDTO.reviewSuccessful,
            reviewFailed = partnerInfoDTO.reviewFailed,
            showInstruction = partnerInfoDTO.showInstruction,
            skipCountrySelection = partnerInfoDTO.skipCountrySelection,
            skipDocumentOnboarding = partnerInfoDTO.skipDocumentOnboarding,
            skipDocumentSelection = partnerInfoDTO.skipDocumentSelection,
            skipWaitingForResults = partnerInfoDTO.skipWaitingForResults,
            confirmationScreenEnabled = false,
        )
}
