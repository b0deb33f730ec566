/*
 * Clips whatever the image view draws to a rounded rectangle, rebuilt on each draw from the
 * current size. A picture and a plain color set through setImageColor therefore get the same
 * corners.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image clipped to rounded corners (a quarter of its shorter side).
 */
public class RoundCornerImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a plain color instead of a picture.
     */
    public void setImageColor(int color) {
        setImageDrawable(new ColorDrawable(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        // The radius is a quarter of the shorter side: a 200 by 120 view gets 30 px corners, and a
        // zero-size view gets radius 0.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // Save and restore bracket the clip so that it limits only this view's own drawing.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
