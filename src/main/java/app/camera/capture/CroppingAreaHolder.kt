/*
 * Holds the current cropping area and swaps in a modified copy on each setter, so the stored
 * CroppingArea is replaced rather than changed in place.
 */
package app.camera.capture

import com.gallaza.gallazaSdk.camerasession.ui.model.CroppingArea

class CroppingAreaHolder(
    croppingArea: CroppingArea = CroppingArea()
) {
    var croppingArea: CroppingArea = croppingArea
        private set

    fun setTop(top: Float) {
        croppingArea = croppingArea.copy(top = top)
    }

    fun setLeft(left: Float) {
        croppingArea = croppingArea.copy(left = left)
    }

    fun setRight(right: Float) {
        croppingArea = croppingArea.copy(right = right)
    }

    // Stores the bottom relative to the current top
    fun setBottom(bottom: Float) {
        // Call setTop before this, since the current top is subtracted: top 100 and bottom 400
        // store 300.
        croppingArea = croppingArea.copy(bottom = bottom - croppingArea.top)
    }

    fun setBottomFixed(bottom: Float) {
        croppingArea = croppingArea.copy(bottom = bottom)
    }
}
