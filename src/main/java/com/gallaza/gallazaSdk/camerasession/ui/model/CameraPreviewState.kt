package com.gallaza.gallazaSdk.camerasession.ui.model

/**
 * Whether the document camera is out of focus; the take-photo button is enabled only then.
 */
data class CameraPreviewState(private val unfocused: Boolean) {
    /**
     * This getter exposes the private flag. The data class still compares and prints it.
     */
    fun isUnfocused(): Boolean = unfocused
}
