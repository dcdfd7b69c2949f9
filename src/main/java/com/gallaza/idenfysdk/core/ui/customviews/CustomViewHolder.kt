package com.gallaza.idenfysdk.core.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter

/**
 * The document frame over the camera preview or the taken photo: a clear rectangle with an outline
 * over a dimmed background. The background is drawn only while it is visible; the V2 design rounds
 * the frame's corners.
 */
class CustomViewHolder(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val rectangle = RectF()
    private var cornerRadius = 0f
    private var transparentBackgroundVisible = true

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Alpha 150 of 255, about 59% opaque black.
        color = Color.argb(150, 0, 0, 0)
    }

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = DpToPixelConverter.dpToPx(2).toFloat()
    }

    /**
     * With EVEN_ODD the frame, lying inside the full-view rectangle, becomes a hole, so the area
     * inside the frame is left undimmed.
     */
    private val backgroundPath = Path().apply { fillType = Path.FillType.EVEN_ODD }

    /**
     * The frame's edges in this view's pixels; callers invalidate the view afterwards.
     */
    fun setValuesForRectangle(left: Int, top: Int, right: Int, bottom: Int, isDesignV2: Boolean) {
        rectangle.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        // 8 dp corners in V2, square otherwise; the same radius shapes both the cut-out and the
        // outline, so the two line up.
        cornerRadius = if (isDesignV2) DpToPixelConverter.dpToPx(8).toFloat() else 0f
    }

    fun changeTransparentBackgroundVisibility(visible: Boolean) {
        transparentBackgroundVisible = visible
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (transparentBackgroundVisible) {
            // Rebuilt on each draw because the view's size or the frame may have changed since the
            // last one.
            backgroundPath.reset()
            backgroundPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            backgroundPath.addRoundRect(rectangle, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.drawPath(backgroundPath, backgroundPaint)
        }
        // The outline is drawn whether or not the background shows; with radius 0 it is a plain
        // rectangle.
        canvas.drawRoundRect(rectangle, cornerRadius, cornerRadius, framePaint)
    }
}
