/*
 * Puts a highlight view behind the keypad and turns its raw touch streams into key clicks. A down
 * records the key and moves the highlight onto that key's cell. A move shows the highlight only
 * while the finger is on that same key. An up clears the highlight, and fires the click listener
 * only if it lands on the key that was pressed.
 */
package callara.client.android.uilibrary.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import dravidor.client.android.R;

public class CalculatorView extends RelativeLayout {

	private CalculatorKeyBoardView mKeyboard;
	
	private View mKeyBackground;
	
	public CalculatorView(Context context) {
		super(context);
	}

	public CalculatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalculatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnKeyClickListener mOnKeyClickListener;
	
	public interface OnKeyClickListener {
		void onKeyClick(int keyIndex);
	}
	
	public void setOnKeyClickListener(OnKeyClickListener listener) {
		mOnKeyClickListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must contain children with ids keyboard and key_background, and the
		// highlight must have RelativeLayout params, because onKeyDown casts them.
		mKeyboard = (CalculatorKeyBoardView) findViewById(R.id.keyboard);
		mKeyBackground = findViewById(R.id.key_background);
		
		mKeyboard.setOnKeyClickListener(new CalculatorKeyBoardView.OnKeyTouchListener() {
			
			// The key index from the latest down; it is 0 before any down.
			int downPosition;
			
			@Override
			public void onKeyTouch(int keyIndex, int eventType) {
				switch(eventType) {
				case MotionEvent.ACTION_DOWN:
					downPosition = keyIndex;
					onKeyDown(keyIndex);
					break;
				case MotionEvent.ACTION_MOVE:
					onKeyMove(keyIndex);
					break;
				case MotionEvent.ACTION_UP:
					// A press dragged onto another key and released there produces no click.
					if(keyIndex == downPosition) {
						onKeyClick(keyIndex);
					}
					mKeyBackground.setBackgroundColor(0);
					break;
				}
			}
			
			public void onKeyDown(int keyIndex) {
				// Index 9 gives column 1, row 2. The margins then place the highlight exactly over
				// that cell, sized to one cell.
				int x = keyIndex%4;
				int y = (keyIndex-x)/4;
				int left = x * mKeyboard.getItemWidth();
				int top = y * mKeyboard.getItemHeight();
				int width = mKeyboard.getItemWidth();
				int height = mKeyboard.getItemHeight();
				RelativeLayout.LayoutParams params = (LayoutParams) mKeyBackground.getLayoutParams();
				params.setMargins(left, top, 0, 0);
				params.width = width;
				params.height = height;
				
				mKeyBackground.setLayoutParams(params);
				mKeyBackground.setBackgroundColor(0xFFCCCCCC);
			}

			public void onKeyMove(int keyIndex) {
				if(keyIndex != downPosition) {
					mKeyBackground.setBackgroundColor(0);
				}else {
					mKeyBackground.setBackgroundColor(0xFFCCCCCC);
				}
			}
			
			public void onKeyClick(int keyIndex) {
				if(null != mOnKeyClickListener) {
					mOnKeyClickListener.onKeyClick(keyIndex);
				}
			}
		});
	}
	
	public CalculatorKeyBoardView getKeyBoardView() {
		return mKeyboard;
	}
	
}
