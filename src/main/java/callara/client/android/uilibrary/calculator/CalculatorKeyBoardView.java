/*
 * Draws a 4-by-4 keypad inside one view and reports raw touches on it. Each draw splits the
 * measured size into quarter cells, draws grid lines, then draws the 16 keys from the list given
 * to setKeys, in row-major order: a back icon, a blue save cell, or a text label. Touches are
 * mapped to a cell index using the same cell sizes. Every event is passed with its action to the
 * listener, which decides what counts as a press.
 */
package callara.client.android.uilibrary.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.library.BaseApplication;

import java.util.List;

import dravidor.client.android.R;

public class CalculatorKeyBoardView extends View {
	
	public static final String KEY_1 = "1";
	
	public static final String KEY_2 = "2";
	
	public static final String KEY_3 = "3";
	
	public static final String KEY_4 = "4";
	
	public static final String KEY_5 = "5";
	
	public static final String KEY_6 = "6";
	
	public static final String KEY_7 = "7";
	
	public static final String KEY_8 = "8";
	
	public static final String KEY_9 = "9";
	
	public static final String KEY_0 = "0";
	
	public static final String KEY_POINT = ".";
	
	public static final String KEY_BACK = "BACK";
	
	public static final String KEY_CLEAR = "C";
	
	/**
	 * Read from the application resources once, when the class loads, so BaseApplication.app must
	 * already be set; drawKey matches labels against it to pick the blue save cell.
	 */
	public static final String KEY_SAVE = BaseApplication.app.getString(R.string.pet_text_1303);
	
	public static final String KEY_MINUS = "-";
	
	public static final String KEY_ADD = "+";
	
	public static final String KEY_EQUAL = "=";

	/**
	 * Marks that no key is held.
	 */
	private static final int INVALID_INDEX = -1;
	
	private TextPaint mTextPaint;
	
	private TextPaint mTextPaintWhite;
	
	private Paint mLinePaint;
	
	private Paint mBlueColorPaint;
	
	private List<String> mKeys;

	private int mHeight;

	private int mWidth;

	private int mItemWidth;

	private int mItemHeight;
	
	/**
	 * Set from each touch event and reset to INVALID_INDEX at the next draw.
	 */
	private int mDownIndex = INVALID_INDEX;
	
	private OnKeyTouchListener mKeyClickListener;

	public CalculatorKeyBoardView(Context context) {
		super(context);
		initView();
	}

	public CalculatorKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CalculatorKeyBoardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Sets up grey grid lines, black and white label paints of the same text size, and a blue fill
	 * for the save cell.
	 */
	private void initView() {
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(0xFFA4B2B9);

		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.txt_size_b2));
		mTextPaint.setColor(0xFF000000);

		mTextPaintWhite = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintWhite.setTextSize(getResources().getDimension(R.dimen.txt_size_b2));
		mTextPaintWhite.setColor(0xFFFFFFFF);

		mBlueColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBlueColorPaint.setColor(0xFF507DAF);
		mBlueColorPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();

		// Integer division drops any remainder, so a 1081 px width gives 270 px cells and leaves 1
		// px unused at the right. These cell sizes are also used to map touches.
		mItemWidth = mWidth / 4;
		mItemHeight = mHeight / 4;

		drawLines(canvas);
		if(mDownIndex != INVALID_INDEX) {
			mDownIndex = INVALID_INDEX;
		}
		// Any non-empty list must hold at least 16 entries, because drawKey reads indices 0 to 15.
		if(null != mKeys && mKeys.size() > 0) {
			drawKeys(canvas);
		}
	}
	
	private void drawLines(Canvas canvas) {

		// Lines sit at multiples of the cell size starting at 0, so this draws the left and top
		// borders plus three inner dividers, with none on the right or bottom edge.
		for (int i = 0; i < 4; i++) {
			canvas.drawLine(mItemWidth * i, 0, mItemWidth * i, mHeight, mLinePaint);
			canvas.drawLine(0, mItemHeight * i, mWidth, mItemHeight * i, mLinePaint);
		}
	}
	
	private void drawKeys(Canvas canvas) {

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				drawKey(canvas, i, j);
			}
		}

	}
	
	private void drawKey(Canvas canvas, int i, int j) {
		// Row-major order: row i = 2, column j = 1 gives index 9.
		int index = i*4+j;
		String key = mKeys.get(index);
		if(KEY_BACK.equals(key)) {
			// The icon is drawn at its intrinsic size, centered in the cell; a 270 px cell and a
			// 60 px icon give a left offset of 105.
			Drawable backDrawable = ContextCompat.getDrawable(BaseApplication.app,
					R.drawable.calculator_back);
			int backWidth = backDrawable.getIntrinsicWidth();
			int backHeight = backDrawable.getIntrinsicHeight();
			int backLeft = j * mItemWidth + ((mItemWidth - backWidth) / 2);
			int backTop = i * mItemHeight + ((mItemHeight - backHeight) / 2);
			backDrawable.setBounds(backLeft, backTop, backLeft + backWidth, backTop + backHeight);
			backDrawable.draw(canvas);
		}else if(KEY_SAVE.equals(key)) {
			int rectLeft = mItemWidth * j;
			int rectTop = mItemHeight * i;
			RectF rect = new RectF(rectLeft, rectTop, rectLeft + mItemWidth, rectTop + mItemHeight);
			canvas.drawRect(rect, mBlueColorPaint);
			
			drawKeyText(canvas, key, i, j, mTextPaintWhite);
		}else {
			drawKeyText(canvas, key, i, j, mTextPaint);
		}
	}
	
	private void drawKeyText(Canvas canvas, String key, int i, int j, Paint textPaint) {
		Rect rect = new Rect();
		// Bounds are always measured with mTextPaint, which has the same text size as the white
		// paint, so white labels are centered the same way.
		mTextPaint.getTextBounds(key, 0, key.length(), rect);
		int textWidth = rect.width();
		int textHeight = rect.height();
		int x = j * mItemWidth + (mItemWidth/2) - (textWidth/2);
		// y is the text baseline, placed at the cell center plus half the text height. Row 1 with
		// 200 px cells and 40 px text gives y = 320.
		int y = i * mItemHeight + (mItemHeight/2) + (textHeight/2);
		canvas.drawText(key, x, y, textPaint);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action is forwarded, including moves and ups. Returning true keeps this view
		// receiving the rest of the gesture.
		mDownIndex = getIndexFromMotionEvent(event);
		onKeyTouch(mDownIndex, event.getAction());
		return true;
	}
	
	public int getIndexFromMotionEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// With 270 by 200 px cells, a touch at (300, 450) falls in column 1, row 2, giving index
		// 9. A finger dragged outside the view can give an index outside 0 to 15.
		int col = (int) (x / mItemWidth);
		int row = (int) (y / mItemHeight);
		int index = row * 4 + col;
		return index;
	}
	
	public void onKeyTouch(int keyIndex, int eventType) {
		if(null != mKeyClickListener) {
			mKeyClickListener.onKeyTouch(keyIndex, eventType);
		}
	}
	
	public void setKeys(List<String> keys) {
		// Keeps the caller's list itself, then asks for a redraw.
		mKeys = keys;
		invalidate();
	}

	public void setOnKeyClickListener(OnKeyTouchListener listener) {
		mKeyClickListener = listener;
	}
	
	public interface OnKeyTouchListener {
		/**
		 * eventType is the MotionEvent action value of the touch.
		 */
		void onKeyTouch(int keyIndex, int eventType);
	}

	/**
	 * These return 0 until the first onDraw has measured the cells.
	 */
	public int getItemWidth() {
		return mItemWidth;
	}

	public int getItemHeight() {
		return mItemHeight;
	}
}
