/*
 * Draws a circular progress ring made of a full background circle and an arc whose sweep is a
 * percentage. setProgress stores the value and then either runs an ObjectAnimator or sets the
 * phase to 1 at once. The animator drives setPhaseX from 0 to 1 through the "phaseX" property,
 * each frame calls invalidate, and onDraw multiplies the stored value by the phase to size the
 * arc. Two color methods switch both paints between an idle scheme and a voted scheme.
 */
package callara.client.android.petstar.ui.party.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class VoteProgressBar extends View implements ValueAnimator.AnimatorUpdateListener {
    private ObjectAnimator mObjectAnimator;
    private RectF mProportionRect;
    private Paint mBackCirclePaint;
    private Paint mProportionPaint;
    private int mProportion = 0;
    public static final int BACK_CIRCLE = 4;
    /**
     * Stroke width of the arc, and also the inset that keeps the circle and the arc inside the
     * drawn square.
     */
    public static final int PROGRESS_CIRCLE = 4;

    public VoteProgressBar(Context context) {
        super(context);
        initView();
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Fraction of the stored proportion that is shown, where 1 means fully drawn; the animator
     * writes it through setPhaseX.
     */
    protected float mPhaseX = 1f;

    private void initView() {

        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.addUpdateListener(this);

        mBackCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackCirclePaint.setColor(0xffe5e5e5);
        mBackCirclePaint.setStyle(Paint.Style.STROKE);
        mBackCirclePaint.setStrokeWidth(BACK_CIRCLE);

        mProportionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProportionPaint.setStyle(Paint.Style.STROKE);
        mProportionPaint.setColor(0xff999999);
        mProportionPaint.setStrokeWidth(PROGRESS_CIRCLE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setProgress(int proportion, boolean animate) {
        mProportion = proportion;

        if (animate) {
            // The duration in milliseconds equals the proportion, so 75 animates over 75 ms.
            // Negative values are clamped to 0 because ObjectAnimator rejects a negative duration.
            mObjectAnimator.setDuration(mProportion < 0 ? 0 : mProportion);
            mObjectAnimator.start();
        } else {

            mPhaseX = 1f;
            invalidate();
        }
    }

    private float getAnimProportion() {
        return mProportion * getPhaseX();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    /**
     * Sets a scale factor for the X-axis that determines the visible range of the drawn elements. This value
     * should be within [0;1].
     *
     * @param phaseX the scale factor for the x-axis.
     */
    public void setPhaseX(float phaseX) {
        mPhaseX = phaseX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the top-left square of side min is used. For example, a 100x80 view gives min 80,
        // center (40,40) and circle radius 36.
        int min = Math.min(getWidth(), getHeight());
        int centerX = min / 2;
        int centerY = min / 2;
        canvas.drawCircle(centerX, centerY, min / 2 - PROGRESS_CIRCLE, mBackCirclePaint);

        // The arc bounds are built on the first draw and then reused, so they keep the size from
        // that draw. For min 80 the rect spans 4..76, a radius of 36 that matches the circle.
        if (mProportionRect == null) {
            mProportionRect = new RectF(PROGRESS_CIRCLE, PROGRESS_CIRCLE, min - PROGRESS_CIRCLE, min - PROGRESS_CIRCLE);
        }
        // The sweep is a percent of 360, starting at the top (-90) and running clockwise.
        // Proportion 25 at phase 0.5 gives 12.5 * 360 / 100 = 45 degrees.
        canvas.drawArc(mProportionRect, -90, (getAnimProportion() * 360) / 100, false, mProportionPaint);
    }

    public void setProgressColor() {
        mBackCirclePaint.setColor(0xffe5e5e5);
        mProportionPaint.setColor(0xff999999);
    }

    public void setVotedProgressColor() {
        mBackCirclePaint.setColor(0xffe1eaff);
        mProportionPaint.setColor(0xff6768f4);
    }


    /**
     * Sets phase and proportion to zero without calling invalidate, so the arc disappears only on
     * the next redraw.
     */
    public void release(){
        mPhaseX = 0f;
        mProportion = 0;
    }
}
