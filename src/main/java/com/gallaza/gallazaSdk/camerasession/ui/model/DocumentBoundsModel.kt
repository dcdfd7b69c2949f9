package com.gallaza.gallazaSdk.camerasession.ui.model

/**
 * The document frame's rectangle on screen, in pixels.
 */
data class DocumentBoundsModel(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    /**
     * These return the same values as the properties, for callers that use method calls.
     */
    fun left(): Int = left

    fun top(): Int = top

    fun right(): Int = right

    fun bottom(): Int = bottom
}
