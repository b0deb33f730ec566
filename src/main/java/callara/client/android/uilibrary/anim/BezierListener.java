package callara.client.android.uilibrary.anim;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;

/**
 * Moves a view along the animated bezier point and fades it out toward the end of the path.
 */
public class BezierListener implements ValueAnimator.AnimatorUpdateListener {

    private final View mTarget;

    public BezierListener(View target) {
        mTarget = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        PointF point = (PointF) animation.getAnimatedValue();
        mTarget.setX(point.x);
        mTarget.setY(point.y);
        mTarget.setAlpha(1 - animation.getAnimatedFraction());
    }
}
