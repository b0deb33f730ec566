/*
 * Draws a horizontal ruler of tick marks along the bottom edge, spaced 6 dp apart, with every
 * fifth tick taller and every tenth tallest and labelled. The labelled scale of 150 steps starts
 * half the given width in from the left. Unlabelled ticks fill a margin of that half width on each
 * side, so onMeasure sizes the view to the scale length plus the given width. getPosition turns an
 * x offset into a tick index.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class PetWidgetRule extends View {
    /**
     * Number of tick steps in the labelled scale.
     */
    private int mItemCount = 150;
    /**
     * Width passed in by the caller, in pixels; half of it is the unlabelled margin on each side.
     */
    private int mWidth;
    private int mStartX;
    private int mEndX;
    private int mItemMargin;
    private int mItemHeight;
    private Paint mPaint;
    private TextPaint mTextPaint;


    public PetWidgetRule(Context context, int width) {
        super(context);

        this.mWidth = width;
        init();
    }

    private void init() {
        mItemMargin = ScreenUtils.dp2px(getContext(), 6);
        mItemHeight = ScreenUtils.dp2px(getContext(), 5);

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        // Margin ticks run left from mStartX and right from mEndX. For example, a 1080 px width
        // with 18 px spacing gives mStartX 540 and mEndX 540 + 2700 = 3240.
        mStartX = mWidth / 2;
        mEndX = mStartX + mItemMargin * mItemCount;
    }

    /**
     * Integer division by the spacing: with 18 px spacing, x = 100 gives tick 5 and the remainder
     * is dropped.
     */
    public int getPosition(int x) {
        return x / mItemMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws margin ticks leftward from the scale start until the left edge. The count restarts
        // at 0, so the same 10/5 pattern of heights continues outward.
        int x = mStartX;
        int count = 0;
        while (x >= 0 && x <= canvas.getWidth()) {
            if (count % 10 == 0) {
                canvas.drawLine(x, canvas.getHeight(), x, canvas.getHeight() - mItemHeight * 3, mPaint);
            } else if (count % 5 == 0) {
                canvas.drawLine(x, canvas.getHeight(), x, canvas.getHeight() - mItemHeight * 2, mPaint);
            } else {
                canvas.drawLine(x, canvas.getHeight(), x, canvas.getHeight() - mItemHeight, mPaint);
            }
            x -= mItemMargin;
            count ++;
        }


        // The same pattern to the right, from the scale end until past the canvas width.
        x = mEndX;
        count = 0;
        while (x >= 0 && x <= canvas.getWidth()) {
            if (count % 10 == 0) {
                canvas.drawLine(x, canvas.getHeight(), x, canvas.getHeight() - mItemHeight * 3, mPaint);
            } else if (count % 5 == 0) {
                canvas.drawLine(x, canvas.getHeight(), x, canvas.getHeight() - mItemHeight * 2, mPaint);
            } else {
                canvas.drawLine(x, canvas.getHeight(), x, canvas.getHeight() - mItemHeight, mPaint);
            }
            x += mItemMargin;
            count ++;
        }

        int offset = mWidth / 2;
        for (count = 0; count <= mItemCount; count ++) {
            if (count % 10 == 0) {
                canvas.drawLine(count * mItemMargin + offset, canvas.getHeight(), (count * mItemMargin + offset), canvas.getHeight() - mItemHeight * 3, mPaint);

                // The label is half the tick index, so tick 10 reads 5 and tick 150 reads 75. It
                // is centred on the tick by half its measured width and raised 10 px above the
                // tallest tick.
                String text = String.valueOf(count / 10 * 5);
                float width = StringUtils.getTextWidth(text, mTextPaint.getTextSize());
                canvas.drawText(text, count * mItemMargin + offset - width / 2f, canvas.getHeight() - mItemHeight * 3 - 10, mTextPaint);

            } else if (count % 5 == 0) {
                canvas.drawLine(count * mItemMargin + offset, canvas.getHeight(), (count * mItemMargin + offset), canvas.getHeight() - mItemHeight * 2, mPaint);
            } else {
                canvas.drawLine(count * mItemMargin + offset, canvas.getHeight(), (count * mItemMargin + offset), canvas.getHeight() - mItemHeight, mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getDefaultSize(0, widthMeasureSpec);
        int heightSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);

        // Hands super.onMeasure exact specs: width is the scale length plus the given width, and
        // height is the height measured just above. The final size is therefore exactly those two
        // values.
        int parentWidth = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        int childWidth = MeasureSpec.makeMeasureSpec(mItemMargin * mItemCount + mWidth, MeasureSpec.EXACTLY);
        super.onMeasure(childWidth, parentWidth);
    }
}
