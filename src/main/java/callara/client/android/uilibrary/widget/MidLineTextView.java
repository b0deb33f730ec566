/*
 * Text view that draws a line across its vertical middle, on top of its text. The line uses a
 * default grey from resources, or a color set at runtime.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import dravidor.client.android.R;

public class MidLineTextView extends FixedTextView {
	private Paint paint;
	private int mLineColor;

	public MidLineTextView(Context context) {
		super(context);
		initView();
	}

	public MidLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MidLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		mLineColor = ContextCompat.getColor(getContext(), R.color.cccccc);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mLineColor);
	}

	public void setLineColor(int mLineColor) {
		this.mLineColor = mLineColor;
		// The color is stored even when the paint is not built yet; invalidate then redraws with
		// the new color.
		if (paint != null) {
			paint.setColor(mLineColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The line is drawn after the text, so it lies over the text.
		super.onDraw(canvas);
		drawLine(canvas);
	}

	private void drawLine(Canvas canvas) {
		int width = this.getMeasuredWidth();
		// The line runs from one pixel above half height at the left edge to half height at the
		// right edge; for a 40 px tall view it goes from y 19 to y 20.
		int height = this.getMeasuredHeight() / 2;
		canvas.drawLine(0, height - 1, width, height, paint);
	}

}
