/*
 * Checks where the back action from the camera leads. Each case builds a V2-design SDK setup, one
 * passport type whose only step is FRONT, and partner info parsed from JSON, so it sets only the
 * flags it tests. The answer depends on which selection screen was last shown before the camera.
 */
package app.camera.capture

import app.data.onboarding.StoreUserDetailsImpl
import app.identification.details.IdentificationUserDetails
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackActionResolverTest {

    private fun backFromCamera(partner: String): HandleBackActionFromCameraSessionEnum {
        val settings = GallazaSettings.GallazaBuilder().withAuthToken("t").build().apply { setDesignV2FlowEnabled(true) }
        val store = StoreUserDetailsImpl().apply { applySettings(settings, GallazaInternalSettings()) }
        val passport = DocumentTypeClass(DocumentTypeEnum.PASSPORT, mutableListOf("FRONT"), mutableListOf("FRONT"))
        // Only the flags named in the JSON are set; Gson leaves the others at their zero value,
        // false or null.
        val details = IdentificationUserDetails(Gson().fromJson(partner, PartnerInfo::class.java), settings, store, listOf(passport))
        return BackActionResolver(details).getBackAction()
    }

    @Test
    fun backFromTheCameraGoesToTheLastSelectionShownOrClosesTheSdk() {
        // With the document selection shown, back returns to it.
        assertEquals(HandleBackActionFromCameraSessionEnum.NavigateToDocumentSelection,
            backFromCamera("{\"isShowDocumentSelection\":true}"))
        // one document type and the partner's skip: the selection was never shown
        assertEquals(HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection,
            backFromCamera("{\"isShowDocumentSelection\":true,\"skipDocumentSelection\":true}"))
        // With no document selection and the country selection skipped, nothing is left to return
        // to, so the SDK closes.
        assertEquals(HandleBackActionFromCameraSessionEnum.CloseSDK,
            backFromCamera("{\"isShowDocumentSelection\":false,\"skipCountrySelection\":true}"))
    }
}
