/*
 * Shows a spinner: two images centred on top of each other, the lower one turning nonstop. The
 * animator rotates only the first image, so the second, added later and drawn above it, stays
 * still. Each lifecycle hook below starts the spin when the view becomes visible, attached or the
 * screen turns on, and ends it otherwise.
 */
package callara.client.android.petstar.ui.media.publicview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;

public class PetstarProgressBar extends RelativeLayout {
    /**
     * Built once in init and bound to the bar image, so it is set from construction on and every
     * hook below can use it without a null check.
     */
    private ObjectAnimator mObjectAnimator;

    public PetstarProgressBar(Context context) {
        super(context);
        init();
    }

    public PetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ImageView bar = new ImageView(getContext());
        bar.setImageResource(R.drawable.petstar_progress_bar);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(bar, layoutParams);

        // Added after the bar, so it is drawn over it and does not turn, since the animator
        // targets only the bar.
        ImageView foucs = new ImageView(getContext());
        foucs.setImageResource(R.drawable.petstar_progress_focus);
        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(foucs, layoutParams);

        // One full turn every 1200 ms: the linear interpolator with RESTART and INFINITE repeat
        // gives a steady speed with no easing at each loop seam, and 360 looks the same as 0.
        mObjectAnimator = ObjectAnimator.ofFloat(bar, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mObjectAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() stops the repeating animator so it does not keep running while the view is off
        // screen.
        mObjectAnimator.end();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE, INVISIBLE or GONE alike, stops the spin.
        if (visibility == View.VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off ends the animation and screen on starts it again.
        if (screenState == View.SCREEN_STATE_ON) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }
}
