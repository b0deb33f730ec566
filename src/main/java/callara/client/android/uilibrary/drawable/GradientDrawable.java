/*
 * Fills its bounds with a vertical linear gradient between two fixed colors. The shader is rebuilt
 * each time the bounds change, so the gradient always spans the current height. Alpha and color
 * filter are both applied to the same paint.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Soft top-to-bottom gradient behind a card's icon.
 */
public class GradientDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientDrawable(Context context) {
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The x values are equal, so the color varies only with y, from bounds.top to
        // bounds.bottom. CLAMP keeps the end colors beyond those edges.
        mPaint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, 0xffffd9b3, 0xffff9f5a,
                Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), mPaint);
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
        // The result is TRANSLUCENT because setAlpha can make the paint see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
