/*
 * Holds an IdentificationUserDetails built from the partner info, settings, stored details and
 * document types passed to initialize. initialize must run before userDetailsService is read,
 * since the lateinit field throws UninitializedPropertyAccessException until it is set. Calling
 * initialize again replaces the held instance.
 */
package app.di

import app.data.onboarding.SettingsProvider
import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo

class IdentificationUserDetailsHolder {
    lateinit var identificationUserDetailsService: IdentificationUserDetails

    val userDetailsService: IdentificationUserDetails
        get() = identificationUserDetailsService

    fun initialize(
        gallazaSettings: GallazaSettings,
        partnerInfo: PartnerInfo,
        storeUserDetailsDetails: SettingsProvider,
        documentTypes: MutableList<DocumentTypeClass>
    ) {
        identificationUserDetailsService = IdentificationUserDetails(partnerInfo, gallazaSettings, storeUserDetailsDetails, documentTypes)
    }
}
