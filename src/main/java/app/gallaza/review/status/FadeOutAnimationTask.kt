package app.gallaza.review.status

import android.os.Handler

    internal class FadeOutAnimationTask(internal val fragment: AuthenticationBasicFragment) : Runnable {

        /**
         * Fades the additional info text and its progress bar over 900 ms, then starts the document
         * session once the fade has finished.
         */
        override fun run() {
            fragment.getAdditionalInfoView()?.animate()?.alpha(0f)?.duration = 900

            fragment.progressBar?.animate()?.alpha(0f)?.duration = 900
            val handler = Handler()

            // Delay matches the 900 ms fade so the session starts after the views are fully
            // transparent.
            handler.postDelayed(DelayedLoadTask(this), 900)


        }
    }
