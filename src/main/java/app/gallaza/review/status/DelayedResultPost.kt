/*
 * Runnable that, when run, passes the ResultPostTask's result to the shared view model's
 * setAuthenticationResult.
 */
package app.gallaza.review.status

internal class DelayedResultPost(
    private val task: ResultPostTask
) : Runnable {

    override fun run() {
        task.fragment.gallazaMainViewModel.setAuthenticationResult(task.result)
    }
}
