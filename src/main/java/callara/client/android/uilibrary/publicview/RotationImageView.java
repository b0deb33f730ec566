/*
 * Spins the image without end about its center, one linear turn every 800 ms. start and
 * startReverse differ only in direction. stop clears the running animation, so the image is drawn
 * unrotated again.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * An image that spins while loading: start turns it clockwise, startReverse the other way, stop
 * halts it.
 */
public class RotationImageView extends AppCompatImageView {

    public RotationImageView(Context context) {
        super(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        rotate(0f, 360f);
    }

    public void startReverse() {
        rotate(360f, 0f);
    }

    public void stop() {
        clearAnimation();
    }

    /**
     * Pivot 0.5/0.5 relative to self is the view's center; starting again replaces the running
     * animation rather than adding a second one.
     */
    private void rotate(float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }
}
