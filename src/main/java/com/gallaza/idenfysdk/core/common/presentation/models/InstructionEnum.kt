package com.gallaza.idenfysdk.core.common.presentation.models

/**
 * The instruction set shown for the current document and step.
 */
enum class InstructionEnum {
    ID_CARD_FRONT,
    ID_CARD_BACK,
    PASSPORT,
    RESIDENCE_PERMIT_FRONT,
    RESIDENCE_PERMIT_BACK,
    DRIVER_LICENSE,
    OTHER_FRONT,
    OTHER_BACK,
    FACE_PHOTO,
    FACE_PHOTO_WITH_LIVENESS,
    /**
     * Used when the current step has no instruction set to show.
     */
    INSTRUCTION_NOT_NEEDED
}
