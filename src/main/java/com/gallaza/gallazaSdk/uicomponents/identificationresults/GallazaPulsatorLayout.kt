/*
 * Draws a pulsing circle in the main colour behind the layout's children. At construction an oval
 * view is inserted at index 0. start() scales it from nothing to full size while fading it from
 * half opacity to none, repeating endlessly. The animation is cancelled in onDetachedFromWindow
 * only if setEnabledToClearMemory(true) was called beforehand.
 */
package com.gallaza.gallazaSdk.uicomponents.identificationresults

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.gallazaSdk.R

/**
 * A circle that grows and fades out over and over behind the layout's children, from start()
 * until the view is detached.
 */
class GallazaPulsatorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val pulse = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.gallazaMainColorV2))
        }
        alpha = 0f
    }
    private var animator: AnimatorSet? = null
    private var clearMemory = false

    val isStarted: Boolean
        get() = animator?.isStarted == true

    init {
        addView(pulse, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun start() {
        val grow = { property: String, from: Float, to: Float ->
            ObjectAnimator.ofFloat(pulse, property, from, to).apply { repeatCount = ValueAnimator.INFINITE }
        }
        animator = AnimatorSet().apply {
            // All three animators run together, 1500 ms per cycle. repeatCount is set on each
            // animator because AnimatorSet has no repeat of its own.
            playTogether(grow("scaleX", 0f, 1f), grow("scaleY", 0f, 1f), grow("alpha", 0.5f, 0f))
            duration = 1500
            start()
        }
    }

    /**
     * When enabled, the animation is dropped as soon as the view leaves the window.
     */
    fun setEnabledToClearMemory(enabled: Boolean) {
        clearMemory = enabled
    }

    override fun onDetachedFromWindow() {
        // Without the flag the animator keeps running after detach, and isStarted stays true.
        if (clearMemory) {
            animator?.cancel()
            animator = null
        }
        super.onDetachedFromWindow()
    }
}
