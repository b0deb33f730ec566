package callara.client.android.petstar.ui.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slide animators for a small indicator view. Each getter creates the animator and starts it.
 */
public class AnimatorUtil {
    private static final long DURATION = 300;

    /**
     * Slides the view in from its own width to the right, back to its place.
     */
    public static ObjectAnimator getLeftInAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getWidth(), 0f);
        animator.setDuration(DURATION);
        animator.start();
        return animator;
    }

    /**
     * Slides the view out to the right by its own width.
     */
    public static ObjectAnimator getRightOutAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, view.getWidth());
        animator.setDuration(DURATION);
        animator.start();
        return animator;
    }
}
