package com.gallaza.idenfysdk.core.models.documentTypeData

/**
 * A capture step; its name is the step string that the backend and the step lists use.
 */
enum class Step {
    FRONT,
    BACK,
    FACE,
    LIVENESS,
    PASSPORT_COVER,
    UTILITY_BILL,
    SECOND_UTILITY_BILL;

    /**
     * Simply the constant's name, so renaming a constant changes its step string.
     */
    val jsonName: String
        get() = name
}
