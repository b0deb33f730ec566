/*
 * Draws a rotating scale of NUM ticks around the same large circle used by
 * PetCircleSeekBackground, placing a longer tick every 5 and the longest tick with a label every
 * 10. Each tick is one fixed shape at the bottom centre; onDraw rotates the canvas about the
 * circle's centre before each one. rotate accumulates an angle and redraws, and getRotate returns
 * that angle, so PetCircleSeekBarLayout can turn scroll distance into rotation and then read it
 * back to compute a value.
 */
package callara.client.android.petstar.ui.services.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

public class PetCircleSeekBar extends View {
    /**
     * 320 ticks place neighbours 360/320 = 1.125 degrees apart; PetCircleSeekBarLayout divides by
     * the same spacing to turn an angle back into a tick index.
     */
    public static final int NUM = 320;

    private static final int SHAPE_SHORT = 3;
    private static final int SHAPE_MID = 6;
    private static final int SHAPE_LONG = 9;
    private static final int TEXT_SIZE = 8;

    private int mWidth;
    private RectF mRectF;

    private Paint mValuePaint;
    private Path mShape1, mShape2, mShape3;
    private TextPaint mTextPaint;

    private int mShapeShort;
    private int mShapeMid;
    private int mShapeLong;
    private int mTextSize;

    private float mDegree;

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    public PetCircleSeekBar(Context context) {
        super(context);
        initView();
    }

    public PetCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PetCircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Uses the screen width, so the scale is centred on the screen and not on the view's own
        // bounds.
        mWidth = ScreenUtils.getScreenWidth(BaseApplication.app);
        mRectF = new RectF(mWidth / 2 - PetCircleSeekBarLayout.RADIUS, PetCircleSeekBarLayout.TOP,
                mWidth / 2 + PetCircleSeekBarLayout.RADIUS, PetCircleSeekBarLayout.TOP + PetCircleSeekBarLayout.RADIUS * 2);

        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setColor(0xFF999999);
        mValuePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setStrokeWidth(1);

        mTextSize = ScreenUtils.sp2px(getContext(), TEXT_SIZE);
        mShapeShort = ScreenUtils.dp2px(getContext(), (float) SHAPE_SHORT);
        mShapeMid = ScreenUtils.dp2px(getContext(), (float) SHAPE_MID);
        mShapeLong = ScreenUtils.dp2px(getContext(), (float) SHAPE_LONG);

        mShape1 = new Path();
        // Each shape is a 1px-wide bar at the horizontal centre rising 3, 6 or 9 dp from the
        // circle's bottom edge; the rotations in onDraw carry it around the circle.
        mShape1.addRect(new RectF(mWidth / 2 - 0.5F, mRectF.bottom - mShapeShort, mWidth / 2 + 0.5F, mRectF.bottom - 0.5F), Path.Direction.CCW);
        mShape2 = new Path();
        mShape2.addRect(new RectF(mWidth / 2 - 0.5F, mRectF.bottom - mShapeMid, mWidth / 2 + 0.5F, mRectF.bottom + 0.5F), Path.Direction.CCW);
        mShape3 = new Path();
        mShape3.addRect(new RectF(mWidth / 2 - 0.5F, mRectF.bottom - mShapeLong, mWidth / 2 + 0.5F, mRectF.bottom + 0.5F), Path.Direction.CCW);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFF666666);
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas rotations add up, so after the loop's rotations tick i sits at mDegree plus i
        // times 1.125 degrees.
        canvas.rotate(mDegree, mRectF.centerX(), mRectF.centerY());
        drawBoard(canvas, 0);
        drawText(canvas, 0);
        for (int i = 1; i < NUM; i++) {
            canvas.rotate(360F / NUM, mRectF.centerX(), mRectF.centerY());
            drawBoard(canvas, i);
            drawText(canvas, i);
        }
    }


    private void drawBoard(Canvas canvas, int index) {
        // Multiples of 10 are tested first because they are also multiples of 5; so index 20 is
        // long, 15 is mid and 7 is short.
        if (index % 10 == 0) {
            canvas.drawPath(mShape3, mValuePaint);
        } else if (index % 5 == 0) {
            canvas.drawPath(mShape2, mValuePaint);
        } else {
            canvas.drawPath(mShape1, mValuePaint);
        }
    }

    private void drawText(Canvas canvas, int index) {
        if (index % 10 == 0) {
            // Labels show index/2, and values from 80 upward restart at 0. So 150 shows 75, 160
            // shows 0 and 310 shows 75 again, and each half of the circle carries 0 to 75. At half
            // a unit per tick this matches the value the layout reports.
            int i = index / 2;
            String str = String.valueOf(i >= 80 ? i - 80 : i);
            float textWidth = mTextPaint.measureText(str);
            // Labels are centred horizontally and placed 16dp above the circle's bottom edge,
            // inside the band of ticks.
            canvas.drawText(str, (mWidth - textWidth) / 2, mRectF.bottom - ScreenUtils.dp2px(getContext(), 16), mTextPaint);
        }
    }


    public void rotate(float degree) {
        // The angle is never wrapped; callers reduce it modulo 360 themselves.
        mDegree += degree;
        invalidate();
    }

    public float getRotate() {
        return mDegree;
    }
}
