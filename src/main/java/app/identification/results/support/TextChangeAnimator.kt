/*
 * Replaces a TextView's text with a fade: the view fades out, the text changes while it is fully
 * transparent, and then it fades back in.
 */
package app.identification.results.support

import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import android.widget.TextView

internal object TextChangeAnimator {
    fun setTextWithFade(view: TextView?, text: String) {
        // Equal text does nothing. A null view passes this check, but no animation starts, so
        // nothing changes.
        if (view?.text != text) {
            // 250 ms out plus one reversed repeat of 250 ms back in makes about 500 ms in all.
            val fadeOut = AlphaAnimation(1F, 0F).apply {
                duration = 250
                repeatCount = 1
                repeatMode = Animation.REVERSE
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                        view?.text = text
                    }
                })
            }
            view?.startAnimation(fadeOut)
        }
    }
}
