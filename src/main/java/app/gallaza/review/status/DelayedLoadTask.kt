package app.gallaza.review.status

internal class DelayedLoadTask(private val task: FadeOutAnimationTask) : Runnable {

        /**
         * Starts the document session through the fragment's shared view model.
         */
        override fun run() {
            task.fragment.gallazaMainViewModel.refreshDocumentSteps()
        }
    }
