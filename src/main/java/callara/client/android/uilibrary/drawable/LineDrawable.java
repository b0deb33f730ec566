/*
 * Paints the canvas white, then draws a thin full-height rectangle 30 dp in from the left edge of
 * the bounds. Both sizes are scaled by screen density once, at construction.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of record lists: a thin vertical time line down the left side on a white ground.
 */
public class LineDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineX;
    private final float mLineWidth;

    public LineDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mLineX = 30 * density;
        // The line is one dp wide but never under one pixel: density 0.75 gives 1 pixel, and
        // density 3 gives 3.
        mLineWidth = Math.max(1, density);
        mPaint.setColor(0xffe7e7e7);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // drawColor fills the whole canvas clip, not only the bounds, and the paint's alpha and
        // color filter do not affect it.
        canvas.drawColor(0xffffffff);
        canvas.drawRect(bounds.left + mLineX, bounds.top, bounds.left + mLineX + mLineWidth, bounds.bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // OPAQUE matches the white fill drawn beneath the line.
        return PixelFormat.OPAQUE;
    }
}
