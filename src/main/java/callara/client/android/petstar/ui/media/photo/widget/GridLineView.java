/*
 * Draws a rule-of-thirds grid over the view: two vertical and two horizontal translucent white
 * lines at one third and two thirds of the canvas width and height. Each constructor creates the
 * paint before init sets its color.
 */
package callara.client.android.petstar.ui.media.photo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridLineView extends View {
    private static final int DefaultColor = Color.parseColor("#88ffffff");

    private Paint mPaint;

    public GridLineView(Context context) {
        super(context);
        mPaint = new Paint();
        init();
    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init();
    }

    public GridLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        init();
    }

    private void init() {
        // In the layout editor the color is not set, so the paint keeps its default color there.
        if (!isInEditMode()) {
            mPaint.setColor(DefaultColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < 3; i++) {
            // Both the width and 3 are ints, so the division truncates before multiplying. A
            // 1000-pixel-wide canvas gets lines at 333 and 666.
            float x = canvas.getWidth() / 3 * i;
            canvas.drawLine(x, 0, x, canvas.getHeight(), mPaint);
        }

        for (int i = 1; i < 3; i++) {
            float y = canvas.getHeight() / 3 * i;
            canvas.drawLine(0, y, canvas.getWidth(), y, mPaint);
        }
    }
}
