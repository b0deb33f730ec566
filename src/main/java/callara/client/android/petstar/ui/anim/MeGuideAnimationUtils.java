/*
 * Builds one AnimatorSet in the constructor and plays it on each start call. Over one second the
 * button grows and shrinks while the circle's progress and the shadow's alpha rise and fall. The
 * shadow and circle become visible when the set starts and invisible when it ends, and an optional
 * caller listener also hears these events.
 */
package callara.client.android.petstar.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * The Me tab's guide: the button pulses while its circle spreads and its shadow fades in and out;
 * the listener hears the end.
 */
public class MeGuideAnimationUtils {
    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    public MeGuideAnimationUtils(final ImageView button, final ImageView shadow, final CircleShadowView circle, AnimatorListenerAdapter listener) {
        // Values 1, 1.2, 1 make each scale peak halfway through and end at normal size.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(button, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(button, "scaleY", 1f, 1.2f, 1f);
        // The "progress" property reaches the circle through its setProgress, so the rings spread
        // out and then shrink back to nothing.
        ObjectAnimator spread = ObjectAnimator.ofFloat(circle, "progress", 0f, 1f, 0f);
        ObjectAnimator fade = ObjectAnimator.ofFloat(shadow, "alpha", 0f, 1f, 0f);
        mAnimatorSet.playTogether(scaleX, scaleY, spread, fade);
        // The set's duration applies to every child, so all four peak together at 500 ms.
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                shadow.setVisibility(View.VISIBLE);
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both views end hidden, so they show only while the set runs.
                shadow.setVisibility(View.INVISIBLE);
                circle.setVisibility(View.INVISIBLE);
            }
        });
        // A null listener is allowed and simply not added.
        if (listener != null) {
            mAnimatorSet.addListener(listener);
        }
    }

    /**
     * The constructor does not start the set; each call replays all four animators from their
     * first values.
     */
    public void start() {
        mAnimatorSet.start();
    }
}
