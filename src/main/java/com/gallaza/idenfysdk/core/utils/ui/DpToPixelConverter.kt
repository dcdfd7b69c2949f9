/*
 * Turns dp into pixels by system density, truncating: 2 dp × 2.75 gives 5.
 */
package com.gallaza.idenfysdk.core.utils.ui

import android.content.res.Resources

object DpToPixelConverter {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
