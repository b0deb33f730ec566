/*
 * Draws a two-color horizontal debate bar with a VS or KO badge at the split point and a
 * percentage label above each side. mLeftProgress, from 0 to 1, sets where the split falls between
 * two side margins. While hasProgress is false, only a grey neutral line and the badge are drawn.
 * The first setLeftProgress call that turns progress on can start a 600 ms ObjectAnimator on the
 * phaseX property. That animation scales every x coordinate from 0 to 1, so the bar stretches out
 * from the left edge, and each animation frame calls invalidate.
 */
package callara.client.android.petstar.ui.party.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class DebateBar extends View implements ValueAnimator.AnimatorUpdateListener {

    private TextPaint mLeftTextPaint;
    private Paint mLeftLinePaint;
    /**
     * Overwritten in initView with 4dp in pixels; the 4 here is only the value before that.
     */
    private int mLineHeight = 4;
    private Drawable mVsDrawable;
    private int mDrawableWidth;
    private int mDrawableHeight;

    private TextPaint mRightTextPaint;
    private Paint mRightLinePaint;
    private Paint mLinePaint;
    private float mLeftProgress = 0.5f;
    /**
     * False shows the neutral grey line; setLeftProgress sets it true and noProgress sets it back
     * to false.
     */
    private boolean hasProgress;
    private ObjectAnimator mObjectAnimator;
    /**
     * 间距
     */
    private int margin = ScreenUtils.dp2px(getContext(), 12);
    /**
     * Animation phase along the x-axis
     */
    protected float mPhaseX = 1f;

    public DebateBar(Context context) {
        super(context);
        initView();
    }

    public DebateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DebateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * 初始化UI
     */
    private void initView() {
        // ObjectAnimator finds setPhaseX and getPhaseX by the property name "phaseX", so renaming
        // those methods would break the animation.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Setting phaseX alone does not redraw, so this update listener invalidates on every
        // frame.
        mObjectAnimator.addUpdateListener(this);
        mObjectAnimator.setDuration(600);
        mDrawableWidth = ScreenUtils.dp2px(getContext(), 26);
        mDrawableHeight = ScreenUtils.dp2px(getContext(), 21);
        mLineHeight = ScreenUtils.dp2px(getContext(), 4);
        mVsDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.vs_icon);
        mVsDrawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);

        mLeftLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLeftLinePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.c6786f4));
        mLeftLinePaint.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4));
        mLinePaint.setStyle(Paint.Style.FILL);

        mRightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightLinePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.f6708a));
        mRightLinePaint.setStyle(Paint.Style.FILL);

        mLeftTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mLeftTextPaint.setTextSize(36);
        mLeftTextPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.c6786f4));

        mRightTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mRightTextPaint.setTextSize(36);
        mRightTextPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.f6708a));

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {

        // Example: width 400 and margin 24 give a 352 line; progress 0.5 makes leftLineWidth 176,
        // left 200 and right 376.
        int leftLineWidth = (int) (getLineWidth() * mLeftProgress);
        int left = margin + leftLineWidth;
        int right = getWidth() - margin;

        // Centres a line of height mLineHeight vertically in the view.
        int top = (getHeight() - mLineHeight) / 2;
        int bottom = top + mLineHeight;
        if (hasProgress) {

            // At phase 0.5 the left rect from the example spans 12 to 100, so the bar appears to
            // grow rightward from x=0.
            RectF leftProgressRectF = new RectF(margin * mPhaseX, top, left * mPhaseX, bottom);
            canvas.drawRect(leftProgressRectF, mLeftLinePaint);

            RectF rightProgressRectF = new RectF(left * mPhaseX, top, right * mPhaseX, bottom);
            canvas.drawRect(rightProgressRectF, mRightLinePaint);

            // Adding 0.5 before the int cast rounds to the nearest whole percent: progress 0.634
            // gives 63.9, cast to 63, so the labels read "63%" and "37%". The two labels always
            // sum to 100.
            int leftPercent = (int) (mLeftProgress * 100 + 0.5);
            String leftStr = leftPercent + "%";
            String rightStr = (100 - leftPercent) + "%";
            float leftProgressWidth = mLeftTextPaint.measureText(leftStr);
            float rightProgressWidth = mRightTextPaint.measureText(rightStr);
            // Each label is centred over its own segment and drawn 8dp above the top of the line.
            canvas.drawText(leftStr, (margin + (left - margin - leftProgressWidth) / 2) * mPhaseX, top - ScreenUtils.dp2px(getContext(), 8), mLeftTextPaint);
            canvas.drawText(rightStr, (left + (right - left - rightProgressWidth) / 2) * mPhaseX, top - ScreenUtils.dp2px(getContext(), 8), mRightTextPaint);
        } else {
            RectF rectF = new RectF(margin, top, right, bottom);
            canvas.drawRect(rectF, mLinePaint);
        }


        canvas.save();
        // Centres the badge horizontally on the split point and vertically in the view; save and
        // restore undo the translate.
        canvas.translate((left - mDrawableWidth / 2) * mPhaseX, (getHeight() - mDrawableHeight) / 2);
        mVsDrawable.draw(canvas);
        canvas.restore();
    }

    private int getLineWidth() {
        return getWidth() - margin * 2;
    }

    public void setDrawable(boolean isTough) {
        if (isTough) {
            mVsDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.ko_icon);
        } else {
            mVsDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.vs_icon);
        }
        // A freshly fetched drawable has no bounds, so they are set again or it would draw at zero
        // size.
        mVsDrawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
    }

    public void setLeftProgress(float leftProgress) {
        setLeftProgress(leftProgress, true);
    }

    /**
     * Animates only when animation is requested and progress was off before; later updates just
     * invalidate and jump to the new split.
     */
    public void setLeftProgress(float progressLeft, boolean animation) {
        boolean temp = hasProgress;
        hasProgress = true;
        this.mLeftProgress = progressLeft;

        if (animation && !temp) {
            mObjectAnimator.start();
        } else {
            invalidate();
        }
    }

    /**
     * Resets to the neutral line at a 50/50 split; it does not invalidate, so the change shows on
     * the next draw.
     */
    public void noProgress() {
        hasProgress = false;
        mLeftProgress = 0.5f;
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }
}
