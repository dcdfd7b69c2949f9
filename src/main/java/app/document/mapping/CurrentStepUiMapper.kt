/*
 * Builds the screen model for one capture step of a document and face identification flow: from a
 * step name and an optional document type it picks string resource ids, a frame aspect ratio and
 * an instruction kind for each part of the screen. prepareViewModel stores the step and type in
 * two mutable fields, then createViewModel reads a set of computed properties, each of which
 * derives its value from those two fields at the moment it is read. Nothing is cached, so every
 * call rebuilds every part. Step strings are matched against Step names, or jsonName for the
 * second utility bill, and unmatched names fall back to texts built from the raw name with
 * underscores turned into spaces.
 */
package app.document.mapping

import android.os.Build

import androidx.annotation.VisibleForTesting

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUISettings
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.CurrentStepUIViewModel
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepTextViewModel
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepTextViewModelStepIsDefined
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepTextViewModelStepIsNotDefined
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepUploadTextViewModel
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepUploadTextViewModelStepIsDefined
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.IdentificationStepUploadTextViewModelStepIsNotDefined
import com.gallaza.idenfysdk.core.common.presentation.uiviewmodels.PhotoResultDetailsCardTitlesViewModel
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallazaSdk.R

/** Maps the current identification step and document type into a [CurrentStepUIViewModel]. */
class CurrentStepUiMapper(
    private val instructionsNeeded: Boolean,
    private val gallazaUISettings: GallazaUISettings,
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE) private val partnerInfo: PartnerInfo
) {
    /**
     * Current step string, overwritten on every prepareViewModel call; every getter below branches
     * on it, so it must be set before createViewModel runs.
     */
    private var stepName = Step.FRONT.toString()
    /**
     * Current document type. Unlike stepName it is only overwritten when a non-null type is
     * passed, so it keeps the last given type, or PASSPORT if none was ever given.
     */
    private var documentType = DocumentTypeEnum.PASSPORT
    /**
     * Ratio returned by aspectRatio only for ID_CARD on the FRONT and BACK steps.
     */
    private val documentAspectRatio: Float
    /**
     * Ratio returned by aspectRatio for every other non-face step, including unknown step names.
     */
    private val defaultAspectRatio: Float

    /**
     * Both ratios are fixed here and never change afterwards; aspectRatio only chooses between
     * them and the face value.
     */
    init {
        documentAspectRatio = 1.5789474f
        defaultAspectRatio = 1.4367816f
    }

    /**
     * Reads each computed property once, in argument order, against the current stepName and
     * documentType. The passed step is the same string prepareViewModel has just stored in
     * stepName.
     */
    private fun createViewModel(step: String): CurrentStepUIViewModel {
        return CurrentStepUIViewModel(
            title,
            previewMessageIds,
            resultMessage,
            aspectRatio,
            instruction,
            step,
            informationStepText,
            resultsInformationStepText,
            uploadStepText,
            detailsCardTitles
        )
    }

    /**
     * Title as a resource id plus an optional literal text. Known steps give a specific resource
     * and null text; FACE gives the empty-string resource and null; any other step gives the
     * empty-string resource and the step name as literal text.
     */
    private val title: Pair<Int, String?>
        private get() {
            val title: Pair<Int, String?>
            // Only the FRONT step depends on the document type here: PASSPORT gets its own title,
            // every other type shares the default front title.
            if (stepName == Step.FRONT.name) {
                title = if (documentType === DocumentTypeEnum.PASSPORT) {
                    Pair(
                        R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_passport_front,
                        null
                    )
                } else {
                    Pair(
                        R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_default_front,
                        null
                    )
                }
            } else if (stepName == Step.BACK.name) {
                title = Pair(
                    R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_default_back,
                    null
                )
            } else if (stepName == Step.UTILITY_BILL.name) {
                title = Pair(
                    R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_proof_of_address,
                    null
                )
            } else if (stepName == Step.SECOND_UTILITY_BILL.jsonName) {
                title = Pair(
                    R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_second_proof_of_address,
                    null
                )
            } else if (stepName == Step.PASSPORT_COVER.name) {
                title = Pair(
                    R.string.gallaza_document_and_face_camera_preview_session_information_overlay_title_document_step_passport_cover,
                    null
                )
            } else if (stepName == Step.FACE.name) {
                // The face step shows no title text: empty-string resource and no literal text.
                title = Pair(R.string.gallaza_empty_string, null)
            } else {
                // Unknown steps show their own name with every underscore replaced by a space, so
                // a step string "EXTRA_PAGE" becomes the text "EXTRA PAGE".
                val step = stepName.replace("_", " ")
                title = Pair(R.string.gallaza_empty_string, step)
            }
            return title
        }

    /**
     * Resource id for the message shown after a capture. Steps or types that match none of the
     * special cases fall through to the default document message at the end.
     */
    private val resultMessage: Int
        private get() {
            if (stepName == Step.FRONT.name) {
                // Both PASSPORT and RESIDENCE_PERMIT get the passport message on FRONT; ID_CARD,
                // DRIVER_LICENSE and OTHER on FRONT fall through to the default.
                if (documentType === DocumentTypeEnum.PASSPORT || documentType === DocumentTypeEnum.RESIDENCE_PERMIT) {
                    return R.string.gallaza_document_camera_results_message_document_type_passport
                }
            } else if (stepName == Step.BACK.name) {
                // On BACK only ID_CARD has its own message; every other type falls through to the
                // default below.
                if (documentType === DocumentTypeEnum.ID_CARD) {
                    return R.string.gallaza_document_camera_results_message_document_type_id_card_back
                }
            } else if (stepName == Step.FACE.name) {
                return R.string.gallaza_face_camera_results_message
            }
            // Reached for every case not returned above, for example FRONT with ID_CARD, BACK with
            // PASSPORT, or any unknown step.
            return R.string.gallaza_document_camera_results_message_document_type_default
        }

    /**
     * Up to three message resource ids for the camera preview. Slots not filled stay 0, so the
     * reader must treat 0 as an empty slot: FRONT with ID_CARD gives [idCardFront, 0, 0], while
     * FRONT with OTHER gives all three default parts.
     */
    private val previewMessageIds: IntArray
        private get() {
            // Fixed length of 3; an IntArray starts with all slots 0.
            val messageIds = IntArray(3)
            if (stepName == Step.FRONT.name) {
                // ID_CARD and PASSPORT each have a single message; every other type is built from
                // the three default parts, with the front middle part.
                if (documentType === DocumentTypeEnum.ID_CARD) {
                    messageIds[0] =
                        R.string.gallaza_document_camera_preview_session_message_document_type_id_card_front
                } else if (documentType === DocumentTypeEnum.PASSPORT) {
                    messageIds[0] =
                        R.string.gallaza_document_camera_preview_session_message_document_type_passport
                } else {
                    messageIds[0] =
                        R.string.gallaza_document_camera_preview_session_message_part_0_document_type_default
                    messageIds[1] =
                        R.string.gallaza_document_camera_preview_session_message_part_1_front_document_type_default
                    messageIds[2] =
                        R.string.gallaza_document_camera_preview_session_message_part_2_document_type_default
                }
            } else if (stepName == Step.BACK.name) {
                // On BACK only ID_CARD has a single message; every other type, including PASSPORT,
                // uses the three default parts with the back middle part.
                if (documentType === DocumentTypeEnum.ID_CARD) {
                    messageIds[0] =
                        R.string.gallaza_document_camera_preview_session_message_document_type_id_card_back
                } else {
                    messageIds[0] =
                        R.string.gallaza_document_camera_preview_session_message_part_0_document_type_default
                    messageIds[1] =
                        R.string.gallaza_document_camera_preview_session_message_part_1_back_document_type_default
                    messageIds[2] =
                        R.string.gallaza_document_camera_preview_session_message_part_2_document_type_default
                }
            } else if (stepName == Step.FACE.name) {
                // The face step uses one message and leaves slots 1 and 2 at 0.
                messageIds[0] = R.string.gallaza_face_camera_preview_session_message
            } else {
                // Unknown steps and the utility bill steps reuse the three default parts with the
                // front middle part, the same as FRONT for non-ID, non-passport types.
                messageIds[0] =
                    R.string.gallaza_document_camera_preview_session_message_part_0_document_type_default
                messageIds[1] =
                    R.string.gallaza_document_camera_preview_session_message_part_1_front_document_type_default
                messageIds[2] =
                    R.string.gallaza_document_camera_preview_session_message_part_2_document_type_default
            }
            return messageIds
        }

    /**
     * Read from the UI settings, not from the constructor flag; the settings value is nullable and
     * a missing value counts as false.
     */
    private val shouldShowInstructions: Boolean
        private get() {
            val shouldShowInstructions = gallazaUISettings.areInstructionsNeeded
            return shouldShowInstructions ?: false
        }
    /**
     * Instruction kind for the current step. It returns INSTRUCTION_NOT_NEEDED when the API level
     * is below 21, when the settings turn instructions off, or when the step and type pair has no
     * instruction listed below.
     */
    private val instruction: InstructionEnum
        private get() {
            // Instructions are only offered on API level 21 and above; older devices always get
            // INSTRUCTION_NOT_NEEDED.
            if (Build.VERSION.SDK_INT >= 21) {
                if (shouldShowInstructions) {
                    // Each document type lists its own steps. A step not listed for that type,
                    // such as BACK for PASSPORT or DRIVER_LICENSE, or any utility bill step,
                    // leaves the when and reaches the return below.
                    when (documentType) {
                        DocumentTypeEnum.ID_CARD -> {
                            if (stepName == Step.FRONT.name) {
                                return InstructionEnum.ID_CARD_FRONT
                            } else if (stepName == Step.BACK.name) {
                                return InstructionEnum.ID_CARD_BACK
                            } else if (stepName == Step.FACE.name) {
                                // For every document type the face step picks between the liveness
                                // and plain face instruction from partnerInfo.zoomLiveliness
                                // alone.
                                if (partnerInfo.zoomLiveliness) {
                                    return InstructionEnum.FACE_PHOTO_WITH_LIVENESS
                                } else {
                                    return InstructionEnum.FACE_PHOTO
                                }
                            }
                        }
                        // PASSPORT has no BACK case here, so a BACK step with a passport yields
                        // INSTRUCTION_NOT_NEEDED.
                        DocumentTypeEnum.PASSPORT -> {
                            if (stepName == Step.FRONT.name) {
                                return InstructionEnum.PASSPORT
                            } else if (stepName == Step.FACE.name) {
                                if (partnerInfo.zoomLiveliness) {
                                    return InstructionEnum.FACE_PHOTO_WITH_LIVENESS
                                } else {
                                    return InstructionEnum.FACE_PHOTO
                                }
                            }
                        }
                        DocumentTypeEnum.RESIDENCE_PERMIT -> {
                            if (stepName == Step.FRONT.name) {
                                return InstructionEnum.RESIDENCE_PERMIT_FRONT
                            } else if (stepName == Step.BACK.name) {
                                return InstructionEnum.RESIDENCE_PERMIT_BACK
                            } else if (stepName == Step.FACE.name) {
                                if (partnerInfo.zoomLiveliness) {
                                    return InstructionEnum.FACE_PHOTO_WITH_LIVENESS
                                } else {
                                    return InstructionEnum.FACE_PHOTO
                                }
                            }
                        }
                        // DRIVER_LICENSE, like PASSPORT, has only FRONT and FACE cases; its BACK
                        // step yields INSTRUCTION_NOT_NEEDED.
                        DocumentTypeEnum.DRIVER_LICENSE -> {
                            if (stepName == Step.FRONT.name) {
                                return InstructionEnum.DRIVER_LICENSE
                            } else if (stepName == Step.FACE.name) {
                                if (partnerInfo.zoomLiveliness) {
                                    return InstructionEnum.FACE_PHOTO_WITH_LIVENESS
                                } else {
                                    return InstructionEnum.FACE_PHOTO
                                }
                            }
                        }
                        DocumentTypeEnum.OTHER -> {
                            if (stepName == Step.FRONT.name) {
                                return InstructionEnum.OTHER_FRONT
                            } else if (stepName == Step.BACK.name) {
                                return InstructionEnum.OTHER_BACK
                            } else if (stepName == Step.FACE.name) {
                                if (partnerInfo.zoomLiveliness) {
                                    return InstructionEnum.FACE_PHOTO_WITH_LIVENESS
                                } else {
                                    return InstructionEnum.FACE_PHOTO
                                }
                            }
                        }
                    }
                    // Instructions are on but the step and type pair matched no case above.
                    return InstructionEnum.INSTRUCTION_NOT_NEEDED
                }
            }
            // Reached when the API level is below 21 or instructions are off.
            return InstructionEnum.INSTRUCTION_NOT_NEEDED
        }

    /**
     * Aspect ratio for the capture frame. The FRONT and BACK branches choose the same way, by
     * whether the type is ID_CARD; the face step returns -1f, which is outside the positive range
     * of the two document ratios.
     */
    private val aspectRatio: Float
        private get() {
            val aspectRatio: Float
            // Example: BACK with ID_CARD gives documentAspectRatio, BACK with PASSPORT gives
            // defaultAspectRatio, and an unknown step also gives defaultAspectRatio.
            aspectRatio = if (stepName == Step.FRONT.name) {
                if (documentType === DocumentTypeEnum.ID_CARD) {
                    documentAspectRatio
                } else {
                    defaultAspectRatio
                }
            } else if (stepName == Step.BACK.name) {
                if (documentType === DocumentTypeEnum.ID_CARD) {
                    documentAspectRatio
                } else {
                    defaultAspectRatio
                }
            } else if (stepName == Step.FACE.name) {
                -1f
            } else {
                // Covers the utility bill steps, PASSPORT_COVER and any unknown step name.
                defaultAspectRatio
            }
            return aspectRatio
        }

    /**
     * Title and description for the information panel shown during preview. Known steps return a
     * defined model with a title id and a description from getDescriptionPlaceholder; UTILITY_BILL
     * and unknown steps return early from inside the if chain.
     */
    private val informationStepText: IdentificationStepTextViewModel
        private get() {
            // The if chain is an expression whose value is the title id; its last branch is a
            // return, so it leaves the getter directly instead of yielding a title.
            val titleResourceId =
                if (stepName == Step.PASSPORT_COVER.name) {
                    R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_passport_cover_title_v2
                } else if (stepName == Step.FRONT.name) {
                    when (documentType) {
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_driver_license_title_v2
                    }
                } else if (stepName == Step.BACK.name) {
                    when (documentType) {
                        // BACK with PASSPORT reuses the passport front title id; every other type
                        // on BACK has its own back title.
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_document_camera_preview_session_view_information_step_back_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_document_camera_preview_session_view_information_step_back_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_document_camera_preview_session_view_information_step_back_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_document_camera_preview_session_view_information_step_back_document_type_driver_license_title_v2
                    }
                } else if (stepName == Step.FACE.name) {
                    R.string.gallaza_face_camera_preview_title_v2
                } else if (stepName == Step.SECOND_UTILITY_BILL.jsonName) {
                    R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_second_proof_of_address_title_v2
                } else return if (stepName == Step.UTILITY_BILL.name) {
                    // UTILITY_BILL returns its defined model early, with the description resolved
                    // from the current type and step, which gives the proof of address
                    // placeholder.
                    IdentificationStepTextViewModelStepIsDefined(
                        R.string.gallaza_document_camera_preview_session_view_information_step_front_document_type_proof_of_address_title_v2,
                        getDescriptionPlaceholder(documentType, stepName)
                    )
                } else {
                    // Unknown steps carry their name as text, with underscores as spaces, plus the
                    // OTHER front description resource, so they still get a description.
                    IdentificationStepTextViewModelStepIsNotDefined(
                        replaceUnderscores(stepName),
                        R.string.gallaza_document_camera_results_view_information_step_front_document_type_other_description_placeholder_v2
                    )
                }
            // Shared return for PASSPORT_COVER, FRONT, BACK, FACE and SECOND_UTILITY_BILL. For
            // FACE, getDescriptionPlaceholder matches no branch and returns its starting value,
            // the ID_CARD front description.
            return IdentificationStepTextViewModelStepIsDefined(
                titleResourceId,
                getDescriptionPlaceholder(documentType, stepName)
            )
        }

    /**
     * Same step and type rules as informationStepText, but with the results screen title ids; here
     * UTILITY_BILL is an ordinary branch rather than an early return.
     */
    private val resultsInformationStepText: IdentificationStepTextViewModel
        private get() {
            // Only unknown step names leave this chain early; every other branch yields a title id
            // used in the defined model below.
            val titleResourceId =
                if (stepName == Step.PASSPORT_COVER.name) {
                    R.string.gallaza_document_camera_results_view_information_step_front_document_type_passport_cover_title_v2
                } else if (stepName == Step.FRONT.name) {
                    when (documentType) {
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_driver_license_title_v2
                    }
                } else if (stepName == Step.BACK.name) {
                    when (documentType) {
                        // As on the preview panel, BACK with PASSPORT reuses the passport front
                        // title.
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_driver_license_title_v2
                    }
                } else if (stepName == Step.FACE.name) {
                    R.string.gallaza_face_camera_results_title_v2
                } else if (stepName == Step.UTILITY_BILL.name) {
                    R.string.gallaza_document_camera_results_view_information_step_front_document_type_proof_of_address_title_v2
                } else if (stepName == Step.SECOND_UTILITY_BILL.jsonName) {
                    R.string.gallaza_document_camera_results_view_information_step_front_document_type_second_proof_of_address_title_v2
                } else {
                    // Same fallback as on the preview panel: literal step name with spaces instead
                    // of underscores, plus the OTHER front description resource.
                    return IdentificationStepTextViewModelStepIsNotDefined(
                        stepName.replace("_", " "),
                        R.string.gallaza_document_camera_results_view_information_step_front_document_type_other_description_placeholder_v2
                    )
                }
            // The description comes from getDescriptionPlaceholder, shared with the preview panel,
            // so both panels always show the same description for a given step and type.
            return IdentificationStepTextViewModelStepIsDefined(
                titleResourceId,
                getDescriptionPlaceholder(documentType, stepName)
            )
        }

    /**
     * Picks the description resource from the step and document type passed in, not from the
     * fields, though every caller passes the current fields. Steps that match no branch, such as
     * FACE or an unknown name, keep the starting value.
     */
    private fun getDescriptionPlaceholder(dte: DocumentTypeEnum, step: String): Int {
        // Starting value and fallback: the ID_CARD front description, returned unchanged when no
        // branch below matches.
        var resourceId =
            R.string.gallaza_document_camera_results_view_information_step_front_document_type_id_card_description_placeholder_v2
        // PASSPORT_COVER ignores the document type entirely.
        if (step == Step.PASSPORT_COVER.name) {
            resourceId =
                R.string.gallaza_document_camera_results_view_information_step_front_document_type_passport_cover_description_placeholder_v2
        } else if (step == Step.FRONT.name) {
            resourceId = when (dte) {
                DocumentTypeEnum.PASSPORT -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_passport_description_placeholder_v2
                DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_residence_permit_description_placeholder_v2
                DocumentTypeEnum.ID_CARD -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_id_card_description_placeholder_v2
                DocumentTypeEnum.OTHER -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_other_description_placeholder_v2
                DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_driver_license_description_placeholder_v2
            }
        } else if (step == Step.BACK.name) {
            resourceId = when (dte) {
                // BACK with PASSPORT reuses the passport front description, in line with the title
                // getters above.
                DocumentTypeEnum.PASSPORT -> R.string.gallaza_document_camera_results_view_information_step_front_document_type_passport_description_placeholder_v2
                DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_residence_permit_description_placeholder_v2
                DocumentTypeEnum.ID_CARD -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_id_card_description_placeholder_v2
                DocumentTypeEnum.OTHER -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_other_description_placeholder_v2
                DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_document_camera_results_view_information_step_back_document_type_driver_license_description_placeholder_v2
            }
        } else if (step == Step.UTILITY_BILL.name) {
            resourceId =
                R.string.gallaza_document_camera_results_view_information_step_front_document_type_proof_of_address_description_placeholder_v2
        } else if (step == Step.SECOND_UTILITY_BILL.jsonName) {
            resourceId =
                R.string.gallaza_document_camera_results_view_information_step_front_document_type_second_proof_of_address_description_placeholder_v2
        }
        // Never 0: every path either keeps the starting resource or assigns one from a branch.
        return resourceId
    }

    /**
     * Title for the upload results view. Known steps give a defined model holding only a title id;
     * unknown steps give a model holding the step name as text.
     */
    private val uploadStepText: IdentificationStepUploadTextViewModel
        private get() {
            // No description is chosen here; unlike the two information getters, the upload model
            // carries a title only.
            val titleResId =
                if (stepName == Step.PASSPORT_COVER.name) {
                    R.string.gallaza_upload_results_view_information_step_front_document_type_passport_cover_title_v2
                } else if (stepName == Step.FRONT.name) {
                    when (documentType) {
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_upload_results_view_information_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_upload_results_view_information_step_front_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_upload_results_view_information_step_front_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_upload_results_view_information_step_front_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_upload_results_view_information_step_front_document_type_driver_license_title_v2
                    }
                } else if (stepName == Step.BACK.name) {
                    when (documentType) {
                        // BACK with PASSPORT again maps to the passport front title.
                        DocumentTypeEnum.PASSPORT -> R.string.gallaza_upload_results_view_information_step_front_document_type_passport_title_v2
                        DocumentTypeEnum.RESIDENCE_PERMIT -> R.string.gallaza_upload_results_view_information_step_back_document_type_residence_permit_title_v2
                        DocumentTypeEnum.ID_CARD -> R.string.gallaza_upload_results_view_information_step_back_document_type_id_card_title_v2
                        DocumentTypeEnum.OTHER -> R.string.gallaza_upload_results_view_information_step_back_document_type_other_title_v2
                        DocumentTypeEnum.DRIVER_LICENSE -> R.string.gallaza_upload_results_view_information_step_back_document_type_driver_license_title_v2
                    }
                } else if (stepName == Step.FACE.name) {
                    R.string.gallaza_upload_results_view_information_step_face_title_v2
                } else if (stepName == Step.UTILITY_BILL.name) {
                    R.string.gallaza_upload_results_view_information_step_front_document_type_proof_of_address_title_v2
                } else if (stepName == Step.SECOND_UTILITY_BILL.jsonName) {
                    R.string.gallaza_upload_results_view_information_step_front_document_type_second_proof_of_address_title_v2
                } else {
                    // Leaves the getter directly, so the return below is only reached with a
                    // resource id from one of the known step branches.
                    return IdentificationStepUploadTextViewModelStepIsNotDefined(replaceUnderscores(stepName))
                }
            // Reached for PASSPORT_COVER, FRONT, BACK, FACE and both utility bill steps.
            return IdentificationStepUploadTextViewModelStepIsDefined(titleResId)
        }

    /**
     * Replaces every underscore, not just the first: "A_B_C" becomes "A B C". Used by the preview
     * and upload fallbacks; the title and results getters do the same replace inline.
     */
    private fun replaceUnderscores(string: String): String {
        return string.replace("_", " ")
    }

    /**
     * FRONT and BACK each get a first and a second details card title; every other step, including
     * FACE and unknown names, gets one default title and null for the second.
     */
    private val detailsCardTitles: PhotoResultDetailsCardTitlesViewModel
        private get() = if (stepName == Step.FRONT.name) {
            PhotoResultDetailsCardTitlesViewModel(
                R.string.gallaza_document_camera_results_view_details_first_title_v2_front,
                R.string.gallaza_document_camera_results_view_details_second_title_v2_front
            )
        } else if (stepName == Step.BACK.name) {
            PhotoResultDetailsCardTitlesViewModel(
                R.string.gallaza_document_camera_results_view_details_first_title_v2_back,
                R.string.gallaza_document_camera_results_view_details_second_title_v2_back
            )
        } else {
            // The null second title marks that only one details title applies to this step.
            PhotoResultDetailsCardTitlesViewModel(
                R.string.gallaza_document_camera_results_view_details_title_v2_default,
                null
            )
        }

    /**
     * Entry point: stores the step, keeps the previous document type when null is passed, then
     * builds a fresh model. Since every getter reads the shared fields, calls must not overlap, or
     * one call could mix in another call's step or type.
     */
    fun prepareViewModel(
        step: String,
        documentType: DocumentTypeEnum?
    ): CurrentStepUIViewModel {
        // Must be assigned before createViewModel, because every property getter reads stepName
        // rather than the step argument.
        stepName = step
        // A null type leaves the earlier type in place, so a later FACE step called with null
        // still uses the type from the document steps before it.
        if (documentType != null) {
            this.documentType = documentType
        }
        // The resulting model reflects only the step and type as they stand after the two
        // assignments above.
        return createViewModel(step)
    }
}
