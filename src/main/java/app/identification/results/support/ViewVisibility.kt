/*
 * Makes a view visible, either at once or by fading its alpha up to 1.
 */
package app.identification.results.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * The fade lasts 700 ms after a 100 ms delay. With animate false, alpha is left as it is, so a
 * view faded to 0 stays transparent.
 */
fun View.animateVisible(animate: Boolean = true) {
    if (animate) {
        animate().alpha(1F)
            .setDuration(700)
            .setStartDelay(100)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    visibility = View.VISIBLE
                }
            })

    } else {
        visibility = View.VISIBLE
    }
}
