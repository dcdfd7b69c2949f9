/*
 * Publishes the top sheet's geometry to the main view model, but only during the face step. With
 * the V2 design, it reports the peek height as the top, the root width, and the top edge of the
 * bottom buttons. Otherwise it zeroes all four values.
 */
package app.camera.instructions

internal class SheetPositionTask(private val layoutTask: SheetLayoutTask) : Runnable {
    override fun run() {
        with(layoutTask.controller) {
            if (mainViewModel.isFaceStep()) {
                if (mainViewModel.isDesignV2FlowEnabled) {
                    mainViewModel.setSheetOffset(0f)
                    // A missing behavior or button bar reports 0 instead of skipping the setter.
                    mainViewModel.setSheetTop(topSheetBehavior?.peekHeight?.toFloat() ?: 0f)
                    mainViewModel.setSheetWidth(rootView.measuredWidth.toFloat())
                    mainViewModel.setSheetBottom(bottomActionButtons?.top?.toFloat() ?: 0f)
                } else {
                    mainViewModel.setSheetOffset(0f)
                    mainViewModel.setSheetTop(0f)
                    mainViewModel.setSheetWidth(0f)
                    mainViewModel.setSheetBottom(0f)
                }
            }
        }
    }
}
