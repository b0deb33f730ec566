/*
 * Animates a phase value, mPhaseX, from 0 to 1 over 600 ms with an accelerate-decelerate curve,
 * and redraws the view on every animation frame so subclasses can scale their drawing by the
 * phase. The animator sets the value by property name through setPhaseX, which is why that setter
 * must keep its name. start() runs the animation, and cancel() puts the phase back to 1 before it
 * stops the animation.
 */
package callara.client.android.uilibrary.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class BaseAnimView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Starts at 1, so a view that is never animated draws its full state.
     */
    protected float mPhaseX = 1.0f;
    public static final int DEFAULT_DURATION = 600;
    ObjectAnimator mObjectAnimator;

    public BaseAnimView(Context context) {
        super(context);
        onInit();
    }

    public BaseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public BaseAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    private void onInit(){
        // ObjectAnimator finds setPhaseX through the property name "phaseX". Renaming the setter
        // would stop the animation from changing the value.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", new float[]{0.0f, 1.0f});
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.setDuration(DEFAULT_DURATION);
        // setPhaseX does not invalidate the view, so this listener's onAnimationUpdate is what
        // triggers a redraw on each frame.
        mObjectAnimator.addUpdateListener(this);
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phaseX) {
        mPhaseX = phaseX;
    }

    public void start(){
        mObjectAnimator.start();
    }

    public void cancel(){
        // The phase is set before the cancel, so the value is left at 1 and not wherever the
        // animation stopped.
        setPhaseX(1.0f);
        mObjectAnimator.cancel();
    }
}
