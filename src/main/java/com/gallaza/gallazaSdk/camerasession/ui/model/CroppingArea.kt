package com.gallaza.gallazaSdk.camerasession.ui.model

/**
 * The part of the camera preview, in preview pixels, that a photo is cropped to.
 */
data class CroppingArea(val left: Float = 0f, val top: Float = 0f, val right: Float = 0f, val bottom: Float = 0f)
