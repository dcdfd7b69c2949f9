/*
 * Turns a document type and partner settings into the confirmation screen's UI model: an icon, a
 * description string and an ordered list of step title resources. map first stores its inputs in
 * documentData, then calls the three private getters, which all read that shared state. So the
 * getters work only after map has assigned it. Step names arrive as strings and are matched
 * against Step values; names that match no case add nothing to the list.
 */
package app.confirmation.mapper

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallazaSdk.R

import app.confirmation.model.ConfirmationDocumentData
import app.confirmation.viewmodel.ConfirmationDocumentDataUIViewModel

class ConfirmationMapper{
    /**
     * Reading this before map assigns it throws UninitializedPropertyAccessException, and each map
     * call replaces it.
     */
    lateinit var documentData: ConfirmationDocumentData

    private fun getIconRes(): Int {
        // The when has no else branch, so it must cover every DocumentTypeEnum constant; adding a
        // constant makes this fail to compile until a drawable is chosen.
        return when (documentData.currentDocument) {
            DocumentTypeEnum.ID_CARD -> R.drawable.gallaza_ic_documents_type_selection_id_card_v2
            DocumentTypeEnum.DRIVER_LICENSE -> R.drawable.gallaza_ic_documents_type_selection_driver_license_v2
            DocumentTypeEnum.PASSPORT -> R.drawable.gallaza_ic_documents_type_selection_passport_v2
            DocumentTypeEnum.RESIDENCE_PERMIT -> R.drawable.gallaza_ic_documents_type_selection_residence_permit_v2
            DocumentTypeEnum.OTHER -> R.drawable.gallaza_ic_documents_type_selection_other_v2
        }
    }

    private fun getTitleRes(): Int {
        return when (documentData.currentDocument) {
            DocumentTypeEnum.ID_CARD -> R.string.gallaza_confirmation_view_information_document_type_id_card_description_part_2_v2
            DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_confirmation_view_information_document_type_driver_licence_description_part_2_v2
            DocumentTypeEnum.PASSPORT -> R.string.gallaza_confirmation_view_information_document_type_passport_description_part_2_v2
            DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_confirmation_view_information_document_type_residence_permit_description_part_2_v2
            DocumentTypeEnum.OTHER -> R.string.gallaza_confirmation_view_information_document_type_other_description_part_2_v2
        }
    }

    /**
     * The output keeps the order of documentSteps but can be longer or shorter. For example,
     * [FRONT, BACK, FACE] with zoom enabled gives four titles: front, back, face, liveliness.
     */
    private fun getStepTitles(): List<Int> {
        val stepList = ArrayList<Int>()

        documentData.documentSteps.forEach { stepName ->
            when (stepName) {
                Step.FRONT.name -> {
                    stepList.add(R.string.gallaza_confirmation_view_document_steps_step_front_title_v2)
                }
                Step.BACK.name -> {
                    stepList.add(R.string.gallaza_confirmation_view_document_steps_step_back_title_v2)
                }
                Step.FACE.name -> {
                    stepList.add(R.string.gallaza_confirmation_view_document_steps_step_face_title_v2)
                    // Liveliness is added right after the face title, and only when the partner's
                    // zoom flag is set.
                    if (documentData.hasPartnerEnabledZoom) {
                        stepList.add(R.string.gallaza_confirmation_view_document_steps_step_liveliness_title_v2)
                    }
                }
                Step.PASSPORT_COVER.name -> {
                    stepList.add(R.string.gallaza_confirmation_view_document_steps_step_passport_cover_title_v2)
                }
                Step.UTILITY_BILL.name -> {
                    stepList.add(R.string.gallaza_confirmation_view_document_steps_step_proof_of_address_title_v2)
                }
                // This case compares against jsonName, while the others use name, so the incoming
                // string must match that form to be shown.
                Step.SECOND_UTILITY_BILL.jsonName -> {
                    stepList.add(R.string.gallaza_confirmation_view_document_steps_step_second_proof_of_address_title_v2)
                }
            }
        }

        return stepList
    }

    fun map(
        documentTypeClass: DocumentTypeClass,
        partnerInfo: PartnerInfo
    ): ConfirmationDocumentDataUIViewModel {
        documentData = ConfirmationDocumentData(
            documentTypeClass.originalStepList,
            documentTypeClass.documentTypeEnum,
            partnerInfo.zoomLiveliness
        )

        // The getters run only after documentData is set above; the step list is built afresh on
        // each call.
        return ConfirmationDocumentDataUIViewModel(getIconRes(), getTitleRes(), getStepTitles())
    }
}
