/*
 * A FrameLayout holding one RecyclerView of emoji cells in seven columns, backed by an
 * EmojiAdapter over a fixed array. The array and click listener are set in the constructor and
 * then handed to the adapter. Cell sizes arrive later through setItemSize.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import callara.client.android.petstar.R;

import java.util.Arrays;

public class EmojiconGridView extends FrameLayout {
	
	public interface OnEmojiconClickedListener {
		
	    void onEmojiconClicked(Emojicon emojicon);
	    
	}

	public EmojiconGridView(Context context, Emojicon[] data, OnEmojiconClickedListener onEmojiconClickedListener) {
		super(context);
		mData = data;
		mOnEmojiconClickedListener = onEmojiconClickedListener;
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.emojicon_grid, this);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Emoji_GridView);
		// Seven columns, matching width / 7 in EmojiconsPageView's sizing.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
		// With no item animator, setItemSize's refresh redraws every cell without change
		// animations.
		recyclerView.setItemAnimator(null);
		mEmojiAdapter = new EmojiAdapter(Arrays.asList(mData), mOnEmojiconClickedListener);
		recyclerView.setAdapter(mEmojiAdapter);
	}
	
	public void setItemSize(int itemWidth, int itemHeight){
		if(mEmojiAdapter != null) {
			mEmojiAdapter.setItemSize(itemWidth,itemHeight);
		} 
	}
	
	private Emojicon[] mData;
	private EmojiconGridView.OnEmojiconClickedListener mOnEmojiconClickedListener;
	private EmojiAdapter mEmojiAdapter;
}
