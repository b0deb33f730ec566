/*
 * Draws five five-pointed stars in a row, filling the first mStars in amber and the rest in light
 * gray. setStars clamps the level and redraws. onMeasure asks for 14 dp stars with 2 dp gaps.
 * onDraw sizes each star to the view's height and spreads the leftover width as gaps.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five stars, the first ones filled by the level set.
 */
public class StarsView extends View {

    private static final int MAX_STARS = 5;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mStars;

    public StarsView(Context context) {
        this(context, null);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(0xffffb422);
        mEmptyPaint.setColor(0xffdddddd);
    }

    public void setStars(int stars) {
        // The level is clamped to 0..5: 7 becomes 5, and -2 becomes 0.
        mStars = Math.max(0, Math.min(MAX_STARS, stars));
        invalidate();
    }

    public int getStars() {
        return mStars;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (14 * density);
        // The wanted width is five stars plus four gaps: at density 2 that is 28*5 + 2*4...
        // precisely 28*5 + 4*4 = 156 px wide and 28 px tall, before resolveSize applies the
        // parent's limits.
        setMeasuredDimension(resolveSize(size * MAX_STARS + (int) (2 * density) * (MAX_STARS - 1), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight();
        // The gap is the width left after five height-sized stars, split over four gaps and never
        // negative: width 156 and height 28 give (156 - 140) / 4 = 4.
        float gap = MAX_STARS > 1 ? Math.max(0, (getWidth() - size * MAX_STARS) / (MAX_STARS - 1)) : 0;
        for (int i = 0; i < MAX_STARS; i++) {
            drawStar(canvas, i * (size + gap), size, i < mStars ? mFillPaint : mEmptyPaint);
        }
    }

    private void drawStar(Canvas canvas, float left, float size, Paint paint) {
        // Each star fits a square of side size starting at left; inner points sit at 0.4 of the
        // outer radius.
        float cx = left + size / 2, cy = size / 2, outer = size / 2, inner = outer * 0.4f;
        mPath.reset();
        for (int i = 0; i < 10; i++) {
            // Ten points, 36 degrees apart, starting straight up at -90 degrees and alternating
            // between outer and inner radius.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPath.close();
        canvas.drawPath(mPath, paint);
    }
}
