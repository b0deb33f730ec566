/*
 * Draws concentric filled circles centred in the view. The outer radius is half the view's shorter
 * side times the progress, and the colour count splits that radius into equal steps. setColor and
 * setProgress each store their value and call invalidate, so the next onDraw reflects it.
 */
package callara.client.android.petstar.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings spreading out from the centre, one colour each (innermost first); the spread goes with
 * setProgress (0..1).
 */
public class CircleShadowView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = new int[0];
    private float mProgress;

    public CircleShadowView(Context context) {
        super(context);
    }

    public CircleShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int[] colors) {
        // A null array becomes an empty one, so onDraw's length check never meets null.
        mColors = colors == null ? new int[0] : colors;
        invalidate();
    }

    /**
     * Not clamped: a value above 1 grows the rings past the shorter half-side, and any value at or
     * below 0 draws nothing.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mColors.length == 0 || mProgress <= 0) return;
        // For a 200x100 view at progress 0.5 with three colours, max is 100/2*0.5 = 25, giving
        // radii 25, 16.7 and 8.3.
        float max = Math.min(getWidth(), getHeight()) / 2f * mProgress;
        // Outermost ring first so the inner ones stay on top.
        for (int i = mColors.length - 1; i >= 0; i--) {
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (i + 1) / mColors.length, mPaint);
        }
    }
}
