/*
 * Checks that the document type view model turns a driver licence with front, back and face steps
 * into its picture, title and list of step titles. It adds a liveness step after the face only
 * when the partner turns zoomLiveliness on. The partnerInfo helper builds a PartnerInfo with every
 * flag off except document selection, and the other tests import it.
 */
package app.confirmation.mapper

import app.ui.documenttypes.DocumentTypeViewModel
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.networking.models.responseBodies.IssuingCountryInPartnerInfo
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallaza.idenfysdk.core.networking.models.responseBodies.Personalisation
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmationMapperTest {

    @Test
    fun theScreenListsTheDocumentStepsWithLivenessAfterTheFaceWhenThePartnerUsesIt() {
        val steps = mutableListOf("FRONT", "BACK", "FACE")
        // The same list object is passed as both step lists of the document.
        val document = DocumentTypeClass(DocumentTypeEnum.DRIVER_LICENSE, steps, steps)
        val viewModel = DocumentTypeViewModel()

        viewModel.loadDocumentTypes(document, partnerInfo(zoomLiveliness = true))

        // The !! fails the test if loading left no state value behind.
        val model = viewModel.state.value!!
        assertEquals(R.drawable.gallaza_ic_documents_type_selection_driver_license_v2, model.imageRes)
        assertEquals(R.string.gallaza_confirmation_view_information_document_type_driver_licence_description_part_2_v2, model.titleRes)
        assertEquals(
            listOf(
                R.string.gallaza_confirmation_view_document_steps_step_front_title_v2,
                R.string.gallaza_confirmation_view_document_steps_step_back_title_v2,
                R.string.gallaza_confirmation_view_document_steps_step_face_title_v2,
                R.string.gallaza_confirmation_view_document_steps_step_liveliness_title_v2
            ),
            model.stepList
        )

        // Reloading on the same view model with liveness off gives three steps, so the liveness
        // entry from the earlier load is not kept.
        viewModel.loadDocumentTypes(document, partnerInfo(zoomLiveliness = false))
        assertEquals(3, viewModel.state.value!!.stepList.size)
    }
}

/**
 * Only the three flags given as parameters can change; the country is not provided, the blacklist
 * is empty and percentOfDocScanning is 0.
 */
fun partnerInfo(
    zoomLiveliness: Boolean = false,
    skipDocumentSelection: Boolean = false,
    skipCountrySelection: Boolean = false
) = PartnerInfo(
    canUpload = false, country = IssuingCountryInPartnerInfo.IssuingCountryNotProvided, countriesBlacklist = emptyList(),
    zoomLiveliness = zoomLiveliness, useZoomIdCheck = false, smartEnginesMobile = false, percentOfDocScanning = 0,
    residencePermitAndIdCard = false, recordIdentification = false, isShowDocumentSelection = true,
    personalisation = Personalisation(showBranding = false, showLogo = false), reviewSuccessful = false, reviewFailed = false,
    showInstruction = false, skipCountrySelection = skipCountrySelection, skipDocumentOnboarding = false,
    skipDocumentSelection = skipDocumentSelection, skipWaitingForResults = false, confirmationScreenEnabled = false
)
