package com.gallaza.gallazaSdk.core.domain.models

/**
 * The backend's processingStatus of an identification; status is the backend's string.
 */
enum class GallazaProcessingStatus(val status: String) {
    /**
     * Each string equals its constant's name. A renamed constant must keep the backend's string.
     */
    NOT_STARTED("NOT_STARTED"),
    PROCESSING("PROCESSING"),
    FINISHED("FINISHED"),
    AUTHENTICATION_RETAKES("AUTHENTICATION_RETAKES"),
    AUTHENTICATION_RETAKE_FACE("AUTHENTICATION_RETAKE_FACE")
}
