/*
 * Turns a document type's step names into row models for the results list. Every row starts in the
 * loading state, with the loading spinner and divider images and a title chosen from the step name
 * and document type. buildSteps is the entry point. With no document type it builds a passport
 * list of FRONT then FACE and wraps those rows in ResultDefaultStep. Otherwise it returns the
 * ResultAvailableStep directly, so the caller gets a different IdentificationResultsStep type for
 * each case.
 */
package app.identification.results.support

import app.identification.results.state.IdentificationResultsStepUIViewModel
import app.identification.results.state.ResultsTitleViewModel
import app.identification.results.steps.IdentificationResultsStep
import app.identification.results.steps.ResultAvailableStep
import app.identification.results.steps.ResultDefaultStep
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallazaSdk.R

class StepItemsBuilder {
    /**
     * Builds one row per entry of originalStepList, in the same order; an empty list gives a
     * ResultAvailableStep with no rows.
     */
    private fun buildStepItems(documentTypeClass: DocumentTypeClass): ResultAvailableStep {
        val stepItems: MutableList<IdentificationResultsStepUIViewModel> = ArrayList()

        for (step in documentTypeClass.originalStepList) {
            // Rows start as LOADING with loading images, and the adapter fades in new images only
            // when later models carry different resources.
            stepItems +=
                IdentificationResultsStepUIViewModel(
                    step = step,
                    stepImageRes = R.drawable.gallaza_ic_results_view_step_spinner_status_loading_v2,
                    stepDividerRes = R.drawable.gallaza_ic_results_view_step_divider_status_loading_v2,
                    resultsTitleViewModel = stepTitleFor(step, documentTypeClass.documentTypeEnum),
                    stepState = IdentificationResultsStepStateEnum.LOADING
                )
        }

        return ResultAvailableStep(stepItems)
    }

    /**
     * The end part of the title is always null here, so the adapter shows only the start string.
     */
    private fun stepTitleFor(step: String, documentTypeEnum: DocumentTypeEnum) =
        ResultsTitleViewModel(
            when {
                step == Step.PASSPORT_COVER.name -> R.string.gallaza_identification_results_step_passport_cover_title_v2
                step == Step.FRONT.name -> {
                    // This when is used as a value, so it must cover every DocumentTypeEnum
                    // constant; adding a constant stops compilation until a title is picked for
                    // it.
                    when (documentTypeEnum) {
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_identification_results_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_identification_results_step_front_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_identification_results_step_front_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_identification_results_step_front_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_identification_results_step_front_document_type_driver_license_title_v2
                    }
                }
                step == Step.BACK.name -> {
                    when (documentTypeEnum) {
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_identification_results_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_identification_results_step_back_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_identification_results_step_back_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_identification_results_step_back_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_identification_results_step_back_document_type_driver_license_title_v2
                    }
                }
                step == Step.FACE.name -> R.string.gallaza_identification_results_step_face
                step == Step.UTILITY_BILL.name -> R.string.gallaza_identification_results_step_proof_of_address_title_v2
                step == Step.SECOND_UTILITY_BILL.jsonName -> R.string.gallaza_identification_results_step_second_proof_of_address_title_v2
                else -> R.string.gallaza_identification_results_step_front_document_type_other_title_v2
            },
            null
        )

    /**
     * The fallback gives two loading rows. Their names come from toString and are compared with
     * name in stepTitleFor, so they match only while Step keeps the default enum toString.
     */
    fun buildSteps(documentTypeClass: DocumentTypeClass?): IdentificationResultsStep = if (documentTypeClass == null) {
        // Only the rows of the built result are kept, and they are wrapped again as
        // ResultDefaultStep.
        ResultDefaultStep(
            results = buildStepItems(
                DocumentTypeClass(
                    DocumentTypeEnum.PASSPORT,
                    mutableListOf(Step.FRONT.toString(), Step.FACE.toString()),
                    mutableListOf(Step.FRONT.toString(), Step.FACE.toString())
                )
            ).results
        )
    } else {
        buildStepItems(documentTypeClass)
    }
}
