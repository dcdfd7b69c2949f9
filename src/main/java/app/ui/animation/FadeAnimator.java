package app.ui.animation;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.jetbrains.annotations.Nullable;

/**
 * A singleton for creating a simple fade-in animation.
 *
 * This object supports animating either a View or a ConstraintLayout
 * through a single call.
 */
public final class FadeAnimator {

    /**
     * Single shared instance; the static fadeIn overload delegates to it.
     */
    public static final FadeAnimator INSTANCE = new FadeAnimator();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private FadeAnimator() {}

    /**
     * Fades in a View or a ConstraintLayout with the default duration of 400 ms.
     */
    public static void fadeIn(@Nullable final View view, @Nullable final ConstraintLayout layout) {
        // 400 ms default, so a call with only a view fades it over 0.4 s.
        INSTANCE.fadeIn(view, layout, 400L);
    }

    /**
     * Fades in a View or a ConstraintLayout to full opacity.
     *
     * @param view The View to animate. Can be null.
     * @param layout The ConstraintLayout to animate. Can be null.
     * @param duration The duration of the animation in milliseconds.
     */
    public final void fadeIn(@Nullable final View view, @Nullable final ConstraintLayout layout, final long duration) {
        // Stays null when both arguments are null, in which case nothing is animated.
        ObjectAnimator animator = null;

        // The view wins when both are given; the layout is only animated when the view is null.
        if (view != null) {
            // Alpha always starts at 0, so an already visible view jumps to transparent before
            // fading back in.
            animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
            animator.setDuration(duration);
        } else if (layout != null) {
            animator = ObjectAnimator.ofFloat(layout, View.ALPHA, 0f, 1f);
            animator.setDuration(duration);
        }

        if (animator != null) {
            animator.start();
        }
    }
}
