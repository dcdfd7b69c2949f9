/*
 * Finds where an ImageView's drawable actually lands on screen after its image matrix is applied.
 */
package app.ui.animation

import android.graphics.RectF
import android.widget.ImageView

object ImageBoundsHelper {
    fun getDisplayedBounds(imageView: ImageView): RectF {
        val rect = RectF()

        // With no drawable the rect stays empty, all sides zero.
        imageView.drawable?.let {
            val matrix = imageView.imageMatrix
            matrix.mapRect(rect, RectF(it.bounds))
        }

        return rect
    }

}
