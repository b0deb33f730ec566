package callara.client.android.petstar.ui.face.emoji;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

class EmojiAdapter extends CommonRcvAdapter<Emojicon> {
	private EmojiconGridView.OnEmojiconClickedListener mOnEmojiconClickedListener;
	private int mItemWidth;
	private int mItemHeight;
	
    protected EmojiAdapter(List<Emojicon> emojis, EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener) {
    	super(emojis);
    	mOnEmojiconClickedListener = onEmojiconClickedListener;
	}
    
	@Override
	public AdapterItem<Emojicon> onCreateItem(int viewType) {
		return new AdapterItem<Emojicon>() {
			EmojiconTextView icon;
			
			@Override
			public void onBindViews(View root) {
				super.onBindViews(root);
				// Cell size comes from the last setItemSize call. Until that call both values are
				// 0.
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
				root.setLayoutParams(params);
				icon = (EmojiconTextView)root;
				// Emoji glyphs are drawn at a fixed 27dp, whatever the cell size.
				icon.setIconSize(ScreenUtils.dp2px(BaseApplication.app, 27));
			}
			
			@Override
			public void onUpdateViews(Emojicon model, int position) {
				super.onUpdateViews(model, position);
				if (model != null) {
					// '\uffff' marks the backspace entry, which is drawn from its icon resource
					if (model.getValue() == '\uffff') {
				        Drawable imageDrawable = ContextCompat.getDrawable(BaseApplication.app, model.getIcon());
				        // Bounds are set from the drawable's minimum size. Without bounds, an
				        // ImageSpan draws nothing visible.
				        imageDrawable.setBounds(0, 0, imageDrawable.getMinimumWidth(), imageDrawable.getMinimumHeight());
				        ImageSpan span = new ImageSpan(imageDrawable);
				        // The four-character placeholder is fully covered by the span (0 to 4), so
				        // only the image shows.
				        SpannableString imageSpan = new SpannableString("icon");
				        imageSpan.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				        icon.setText(imageSpan);
					} else {
						icon.setText(model.getEmoji());
					}
				} else {
					// Padding cells are null. Clearing the text stops a recycled cell from showing
					// an earlier emoji.
					icon.setText(null);
				}
			}
			
			@Override
			public void onClickItem(Emojicon model, int position) {
				if (model != null && mOnEmojiconClickedListener != null) {
					mOnEmojiconClickedListener.onEmojiconClicked(model);
				}
			}
			
			@Override
			public void onLongClickItem(Emojicon model, int position) {
			}
			
			@Override
			public int getLayoutResId() {
				return R.layout.emojicon_item;
			}
		};
	}

	public void setItemSize(int itemWidth, int itemHeight){
		this.mItemWidth = itemWidth;
		// Height is clamped to at least 27dp, the glyph size. For example, a computed 20dp row
		// becomes 27dp.
		this.mItemHeight = Math.max(itemHeight, ScreenUtils.dp2px(BaseApplication.app, 27));
		notifyDataSetChanged();
	}
}
