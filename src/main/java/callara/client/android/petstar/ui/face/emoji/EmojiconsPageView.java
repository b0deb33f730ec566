/*
 * A paged emoji keyboard: the list from Custom.DATA is split into pages of 20 and each page gets a
 * seven-column EmojiconGridView. A ViewPager with a circle indicator shows the pages. Grid taps
 * come through one internal listener, which splits them into emoji clicks and backspace for the
 * outside OnEmojiconListener. The static input and backspace helpers apply those events to an
 * EditText. Cell sizes come from the view size: width / 7 by height / 3, after 20dp is taken off
 * the height.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconsPageView extends FrameLayout {
	public interface OnEmojiconListener {
		
	    void onEmojiconClicked(Emojicon emojicon);
	    
	    void onEmojiconBackspaceClicked();
	    
	}
	
	private EmojiconsPageView.OnEmojiconListener mOnEmojiconListener;
	
	/**
	 * One listener is shared by all pages. It does nothing until setOnEmojiconListener provides a
	 * target.
	 */
	private EmojiconGridView.OnEmojiconClickedListener mOnEmojiconClickedListener = new EmojiconGridView.OnEmojiconClickedListener() {
		
		@Override
		public void onEmojiconClicked(Emojicon emojicon) {
			// '\uffff' marks the backspace entry
			if (emojicon.getValue() != '\uffff') {
				if (mOnEmojiconListener != null) {
					mOnEmojiconListener.onEmojiconClicked(emojicon);
				}
			} else {
				if(mOnEmojiconListener != null) {
					mOnEmojiconListener.onEmojiconBackspaceClicked();	
				}
			}
		}
	};
	
	public EmojiconsPageView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		// 20dp is taken off the given height, and the result is clamped at 0 so it is never
		// negative.
		mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.emojicons, this);
		
		final CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
		indicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4));
		final ViewPager pager  = (ViewPager)findViewById(R.id.face_pager);
		
        List<Emojicon> emojiconList = new ArrayList<Emojicon>();
        emojiconList.addAll(Arrays.asList(Custom.DATA));
        
        List<Emojicon> pageData;
        List<EmojiconGridView> views = new ArrayList<EmojiconGridView>();
        int itemPageCount = 20;
        // each page holds 20 emojis, padded with nulls, followed by the backspace entry
        for (int i = 0; i < emojiconList.size(); i = i + itemPageCount){
            pageData = new ArrayList<Emojicon>();
            for (int j = 0; j < itemPageCount; ++j){
                int index = i + j;
                if (index < emojiconList.size()) {
                	pageData.add(emojiconList.get(index));
                } else {
                	pageData.add(null);
                }
            }
            pageData.add(Other.DATA[0]);
            EmojiconGridView grid = new EmojiconGridView(getContext(), 
            		pageData.toArray(new Emojicon[0]),
            		mOnEmojiconClickedListener);
            views.add(grid);
        }
        mEmojisPagerAdapter = new EmojisPagerAdapter(views);
        pager.setAdapter(mEmojisPagerAdapter);
        indicator.setCount(views.size());
        indicator.setViewPager(pager);
        // The size is applied after the grids are built, because each grid's adapter exists only
        // after its constructor has run.
        mEmojisPagerAdapter.setItemSize(mWidth / 7, mHeight / 3);
	}
	
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
		if (mEmojisPagerAdapter != null) {
			// Both the passed width and the stored mWidth equal the new width here.
			mEmojisPagerAdapter.setItemSize(width / 7, mHeight / 3);
		}
	}
	
	public void setOnEmojiconListener(EmojiconsPageView.OnEmojiconListener listener) {
		mOnEmojiconListener = listener;
	}
	
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// A negative selection start means there is no cursor, so the emoji is added at the end.
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			// The min/max order handles a backwards selection. The selected text, if any, is
			// replaced by the emoji.
			editText.getText().replace(Math.min(start, end), Math.max(start, end),
									emojicon.getEmoji(), 
									0, 
									emojicon.getEmoji().length());
		}
	}
	
	public static void backspace(EditText editText) {
		// A synthetic DEL key-down is sent so the EditText deletes as a soft keyboard would. No
		// matching key-up is sent.
		KeyEvent event = new KeyEvent(
				0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0,
				0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		editText.dispatchKeyEvent(event);
	}

	/**
	 * The grids are built ahead of time and kept in the list. instantiateItem adds the view and
	 * returns it as its own key, and isViewFromObject matches on identity. destroyItem only
	 * detaches the view, so the same view is added back later.
	 */
	private static class EmojisPagerAdapter extends PagerAdapter {
		private List<EmojiconGridView> views;
		
		public EmojisPagerAdapter(List<EmojiconGridView> views) {
			this.views = views;
		}
		
		public void setItemSize(int itemWidth, int itemHeight) {
			if(views != null) {
				for(EmojiconGridView v : views) {
					if (v != null) {
						v.setItemSize(itemWidth, itemHeight);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = views.get(position);
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	private EmojisPagerAdapter mEmojisPagerAdapter;
	private int mWidth;
	private int mHeight;
}
