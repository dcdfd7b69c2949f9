/*
 * Sizes the instruction screen's views from the screen's pixel size. It sets the pager to a square
 * and caps the title and text widths, all at one fraction of the screen width. On screens 1080 px
 * high or less, it also makes the text smaller.
 */
package com.gallaza.gallazaSdk.instructions.ui.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.verification.instructions.PagerHolder
import kotlin.math.roundToInt

internal class InstructionViewSizer {

    fun sizeInstructionViews(
        context: Context,
        instructionText: TextView,
        instructionTitle: TextView,
        instructionsViewPagerType: PagerHolder
    ) {
        // The context must be an Activity, or the cast below throws ClassCastException; its
        // window's default display supplies the pixel sizes.
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height: Int = displayMetrics.heightPixels
        val width: Double = displayMetrics.widthPixels.toDouble()
        // Fraction of the screen width used for pager and text. Example: 1080x1920 gives 0.8 ×
        // 1080 = 864 px, while 720x1080 hits the short-screen branch, so 0.75 × 720 = 540 px.
        var proportion = 0.8
        // Shorter screens get smaller text and a narrower pager
        if (height <= 1080) {
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            instructionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            proportion = 0.75
        }
        // A holder of any other PagerHolder type leaves the pager size unchanged; only the text
        // widths below are set.
        if (instructionsViewPagerType is PagerHolder.Pager2Holder) {
            val params =
                instructionsViewPagerType.getViewPager2().layoutParams as ConstraintLayout.LayoutParams
            // Height comes from width too, so the pager is square.
            params.height = (width * proportion).roundToInt()
            params.width = (width * proportion).roundToInt()
            instructionsViewPagerType.getViewPager2().layoutParams = params
        } else if (instructionsViewPagerType is PagerHolder.ViewPagerHolder) {
            val params =
                instructionsViewPagerType.getViewPager().layoutParams as ConstraintLayout.LayoutParams
            params.height = (width * proportion).roundToInt()
            params.width = (width * proportion).roundToInt()
            instructionsViewPagerType.getViewPager().layoutParams = params
        }
        // Text is capped to the same width as the pager so both line up.
        instructionTitle.maxWidth = (width * proportion).roundToInt()
        instructionText.maxWidth = (width * proportion).roundToInt()
    }
}
