/*
 * Static helpers that run entrance animations on a view. Each builds an AnimatorSet, starts it and
 * returns it so the caller can cancel or listen to it. A null view gives null and nothing runs.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class GuideTipUtil {

    private GuideTipUtil() {
    }

    /**
     * Fades the view in from above, then lets it bounce twice.
     */
    public static AnimatorSet showAnimator(View targetView) {
        // Callers get null back for a null view and must check before using the result.
        if (targetView == null) {
            return null;
        }
        // All six animators start together and are ordered in time by their start delays. From 0
        // to 800 ms the view fades in while dropping from -25 to its place. It then rises to -15
        // and returns twice in 300 ms steps, starting at 800, 1100, 1400 and 1700 ms, so the whole
        // run lasts 2000 ms.
        ObjectAnimator tipAnimator0 = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
        tipAnimator0.setDuration(800);
        ObjectAnimator tipAnimator1 = ObjectAnimator.ofFloat(targetView, "translationY", -25, 0);
        tipAnimator1.setDuration(800);
        ObjectAnimator tipAnimator2 = ObjectAnimator.ofFloat(targetView, "translationY", 0, -15);
        tipAnimator2.setStartDelay(800);
        tipAnimator2.setDuration(300);
        ObjectAnimator tipAnimator3 = ObjectAnimator.ofFloat(targetView, "translationY", -15, 0);
        tipAnimator3.setStartDelay(1100);
        tipAnimator3.setDuration(300);
        ObjectAnimator tipAnimator4 = ObjectAnimator.ofFloat(targetView, "translationY", 0, -15);
        tipAnimator4.setStartDelay(1400);
        tipAnimator4.setDuration(300);
        ObjectAnimator tipAnimator5 = ObjectAnimator.ofFloat(targetView, "translationY", -15, 0);
        tipAnimator5.setStartDelay(1700);
        tipAnimator5.setDuration(300);
        AnimatorSet tipBouncyAnim = new AnimatorSet();
        tipBouncyAnim.playTogether(tipAnimator0, tipAnimator1, tipAnimator2, tipAnimator3, tipAnimator4, tipAnimator5);
        tipBouncyAnim.start();
        return tipBouncyAnim;
    }

    /**
     * 引导页出现效果动画
     */
    public static AnimatorSet showAnimFadeIn(View targetView) {
        if (targetView == null) {
            return null;
        }
        ObjectAnimator tipAnimator0 = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
        tipAnimator0.setDuration(800);
        // The view starts 25 pixels below its place and rises into position while fading in, both
        // over 800 ms.
        ObjectAnimator tipAnimator1 = ObjectAnimator.ofFloat(targetView, "translationY", 25, 0);
        tipAnimator1.setDuration(800);
        AnimatorSet tipBouncyAnim = new AnimatorSet();
        tipBouncyAnim.playTogether(tipAnimator0, tipAnimator1);
        tipBouncyAnim.start();
        return tipBouncyAnim;
    }
}
