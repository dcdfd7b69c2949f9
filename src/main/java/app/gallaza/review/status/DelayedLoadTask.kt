package app.gallaza.review.status

internal class DelayedLoadTask(private val task: FadeOutAnimationTask) : Runnable {

        /**
         * The fragment must be a ReviewHostFragment, otherwise the cast throws ClassCastException.
         */
        override fun run() {
            (task.fragment as ReviewHostFragment).gallazaMainViewModel.startDocumentSession()
        }
    }
