/*
 * Answers flow questions for the identification screens by combining partner flags from
 * PartnerInfo, the SDK settings, a snapshot of the V2 UI settings and the internal settings from
 * the settings provider. Most checks pass one partner flag through. The spinner and
 * issuing-country checks first require the V2 design flow and fall back to fixed answers when it
 * is off. Session-start state lives in the provider's internal settings, so markSessionStarted
 * changes what isSessionNotStarted returns for every reader of that store.
 */
package app.identification.details

import androidx.annotation.VisibleForTesting
import app.data.onboarding.SettingsProvider
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo

/**
 * Access to the partner's [PartnerInfo] and the [GallazaSettings]
 */
class IdentificationUserDetails
(
        @VisibleForTesting
        val partnerInfo: PartnerInfo,
        val gallazaSettings: GallazaSettings,
        private val storeUserDetailsDetails: SettingsProvider,

        val availableDocumentsTypes: List<DocumentTypeClass>

) {
    // Captured once at construction, so later changes to the UI settings inside gallazaSettings are
    // not seen here.
    private var uiSettings: GallazaUISettingsV2 = gallazaSettings.getGallazaUISettingsV2()

    var documentType: DocumentTypeEnum = DocumentTypeEnum.ID_CARD

    // The custom setter only assigns the backing field, so this acts as a plain mutable property
    // starting at DocumentsSelection.
    var zoomIdCheckInitialization = ZoomIdCheckInitializationParentVC.DocumentsSelection
        set(zoomIdCheckInitializationFragment) {
            field = zoomIdCheckInitializationFragment
        }


    /**
     * Determines if user needs to be allowed to confirm document selection
     *
     * @return if confirm is needed
     */
    fun isConfirmationNeeded(): Boolean {
        // Confirmation is skipped only when the UI flag is false and the partner skips document
        // onboarding; either condition alone keeps it.
        return uiSettings.isConfirmationViewNeeded || !partnerInfo.skipDocumentOnboarding
    }

    fun shouldSkipResultsForStep(currentDocument: DocumentTypeClass): Boolean {
        // Both must hold: for example, skipWaitingForResults true on a document that is not the
        // last step still returns false.
        return partnerInfo.skipWaitingForResults && currentDocument.isThisStepIsLast
    }

    fun isImmediateRedirect(): Boolean {
        return partnerInfo.personalisation.immediateRedirect
    }

    val isZoomLivelinessEnabled: Boolean
        get() {
            return partnerInfo.zoomLiveliness
        }

    fun shouldRecordIdentification(): Boolean {
        return partnerInfo.recordIdentification
    }

    fun isReviewFailed(): Boolean {
        return partnerInfo.reviewFailed
    }

    fun isReviewSuccessful(): Boolean {
        return partnerInfo.reviewSuccessful
    }

    fun shouldShowErrorSpinner(): Boolean {
        // Outside the V2 design flow the error spinner is always shown.
        if (!gallazaSettings.isDesignV2FlowEnabled()) {
            return true
        }
        // Only with immediate redirect do the UI settings decide; otherwise the spinner is shown.
        return if (isImmediateRedirect()) {
            uiSettings.gallazaIdentificationResultsUISettingsV2.isShowErrorSpinnerImmediateRedirect

        } else {
            true
        }
    }

    fun shouldShowSuccessSpinner(): Boolean {
        if (!gallazaSettings.isDesignV2FlowEnabled()) {
            return true
        }
        return if (isImmediateRedirect()) {
            uiSettings.gallazaIdentificationResultsUISettingsV2.isShowSuccessSpinnerImmediateRedirect

        } else {
            true
        }
    }

    fun isDocumentSelectionSkipped(): Boolean {
        // Exactly one available document type is required, so with zero or two types the selection
        // is still shown even if the partner asks to skip it.
        return gallazaSettings.isDesignV2FlowEnabled() && partnerInfo.skipDocumentSelection && availableDocumentsTypes.size == 1
    }

    // Read from the settings store on each access rather than cached, so it reflects
    // markSessionStarted at once.
    val isSessionNotStarted: Boolean
        get() = !storeUserDetailsDetails.getInternalSettings().isSessionsStarted

    // Checked in order: a non-V2 flow forces NotSkipped even if the SDK or partner asks to skip,
    // then the SDK setting, then the partner's skipCountrySelection.
    val issuingCountrySkipped: IssuingCountrySkippedEnum get() {
        if (!gallazaSettings.isDesignV2FlowEnabled()) {
            return IssuingCountrySkippedEnum.IssuingCountryNotSkipped
        }
        if (gallazaSettings.issuingCountrySkippedEnum == IssuingCountrySkippedEnum.IssuingCountrySkipped) {
            return IssuingCountrySkippedEnum.IssuingCountrySkipped
        }
        return if (partnerInfo.skipCountrySelection) {
            IssuingCountrySkippedEnum.IssuingCountrySkipped
        } else {
            IssuingCountrySkippedEnum.IssuingCountryNotSkipped
        }
    }

    fun getToken(): String {
        return gallazaSettings.getToken()
    }

    fun markSessionStarted() {
        // Writes the flag that isSessionNotStarted negates; SessionStarter sets it before sending
        // its start request.
        storeUserDetailsDetails.getInternalSettings().isSessionsStarted = true
    }

    // Passes the partner value through unchanged, so callers must handle null.
    fun isDocumentSelectionShown(): Boolean? {
        return partnerInfo.isShowDocumentSelection
    }

    fun isZoomIdCheckEnabled(): Boolean {
        return partnerInfo.useZoomIdCheck
    }

    fun isSkipWaitingForResults(): Boolean {
        return partnerInfo.skipWaitingForResults
    }
}
