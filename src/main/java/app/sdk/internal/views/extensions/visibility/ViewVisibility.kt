package app.sdk.internal.views.extensions.visibility

import android.view.View
import app.ui.animation.FadeAnimator

/**
 * Fades the view in to VISIBLE.
 */
fun View.animateVisible() = FadeAnimator.fadeIn(this, null)
