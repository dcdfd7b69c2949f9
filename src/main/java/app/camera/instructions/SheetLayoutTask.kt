/*
 * Defers sheet positioning by posting a SheetPositionTask to the top sheet's queue.
 */
package app.camera.instructions

internal class SheetLayoutTask(val controller: InstructionsController): Runnable {
    override fun run() {
        controller.topSheet.post(SheetPositionTask(this))
    }
}
