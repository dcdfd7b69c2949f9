package com.gallaza.idenfysdk.core.ui.uihelpers

import android.graphics.RectF

object CameraDisplayHelpers {

    // The share of the preview's width (or height, when the frame would not fit) that the frame takes
    private const val FRAME_SHARE = 0.9

    /**
     * The part of a [width] x [height] preview that the document frame shows: a rectangle of
     * [frameRatio] (width / height), centred, as wide as [FRAME_SHARE] of the preview, or as high as
     * [FRAME_SHARE] of it when that would be too tall.
     */
    fun getVisibleArea(width: Int, height: Int, frameRatio: Double): RectF {
        var frameWidth = width * FRAME_SHARE
        var frameHeight = frameWidth / frameRatio
        // Example: a 1000x1000 preview with ratio 0.7 gives width 900 and height about 1286, over
        // 900, so height becomes 900 and width 630.
        if (frameHeight > height * FRAME_SHARE) {
            frameHeight = height * FRAME_SHARE
            frameWidth = frameHeight * frameRatio
        }
        val left = ((width - frameWidth) / 2).toFloat()
        val top = ((height - frameHeight) / 2).toFloat()
        return RectF(left, top, left + frameWidth.toFloat(), top + frameHeight.toFloat())
    }
}
