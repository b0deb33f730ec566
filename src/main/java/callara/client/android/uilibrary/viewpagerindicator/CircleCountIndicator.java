/*
 * Draws mCount dots, centered in the view and spaced three radii apart center to center, with the
 * current dot at mRadius in the fill paint and the others at mUnSelRadius in the page paint.
 * onMeasure sizes the view for that row, and each setter invalidates so the change is drawn.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of count dots, the current one filled with the fill color and the others with the page
 * color. With fewer than two dots nothing is drawn.
 */
public class CircleCountIndicator extends View {

    protected final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mRadius;
    protected float mUnSelRadius;
    protected int mCount;
    protected int mCurrentItem;

    public CircleCountIndicator(Context context) {
        this(context, null);
    }

    public CircleCountIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dot radius 3dp; unselected dots start at the same size.
        mRadius = 3 * density;
        mUnSelRadius = mRadius;
        mPaintPage.setColor(0x88ffffff);
        mPaintFill.setColor(0xffffffff);
    }

    public void setCount(int count) {
        mCount = count;
        // A current dot past the new count falls back to the first; requestLayout lets the
        // measured width follow the count.
        if (mCurrentItem >= count) {
            mCurrentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        // Wraps the item into the count: with 3 dots item 7 becomes dot 1, and with no dots it is
        // 0.
        mCurrentItem = mCount > 0 ? item % mCount : 0;
        invalidate();
    }

    public void setFillColor(int color) {
        mPaintFill.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        mPaintPage.setColor(color);
        invalidate();
    }

    public void setmUnSelRadius(float radius) {
        mUnSelRadius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float spacing = mRadius * 3;
        // Dot diameters plus the gaps between them, plus 1: radius 3 and 4 dots give 24 + 9 + 1 =
        // 34 pixels before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius + Math.max(0, mCount - 1) * (spacing - 2 * mRadius) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount < 2) {
            return;
        }
        float spacing = mRadius * 3;
        float total = (mCount - 1) * spacing;
        // Centers the row: width 100 and 4 dots of radius 3 give a span of 27 and a first center
        // at 36.5.
        float startX = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            float cx = startX + i * spacing;
            if (i == mCurrentItem) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            } else {
                canvas.drawCircle(cx, cy, mUnSelRadius, mPaintPage);
            }
        }
    }
}
