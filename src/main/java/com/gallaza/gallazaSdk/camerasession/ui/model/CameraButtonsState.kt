package com.gallaza.gallazaSdk.camerasession.ui.model

/**
 * Which buttons of the face camera and the photo result screens can be pressed.
 */
data class CameraButtonsState(
    private val retakeButtonEnabled: Boolean,
    private val nextButtonEnabled: Boolean,
    private val takePictureEnabled: Boolean
) {
    fun retakeButtonEnabled(): Boolean = retakeButtonEnabled

    fun nextButtonEnabled(): Boolean = nextButtonEnabled

    fun isTakePictureEnabled(): Boolean = takePictureEnabled

    // The same flags under the names other screens read
    val isFocused get() = takePictureEnabled
    /**
     * isFocused and isButtonEnabled both read takePictureEnabled, so the two names can never
     * disagree.
     */
    val isButtonEnabled get() = takePictureEnabled
    val retakeEnabled get() = retakeButtonEnabled
    val nextEnabled get() = nextButtonEnabled
}
