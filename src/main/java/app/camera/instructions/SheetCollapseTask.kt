/*
 * Sets the controller's top sheet state to 3 when a behavior exists.
 */
package app.camera.instructions

internal class SheetCollapseTask(private val controller: InstructionsController): Runnable {
    override fun run() {
        controller.topSheetBehavior?.state = 3
    }
}
