/*
 * Wraps a RecyclerView in a six-column grid whose cells come from an IconFaceAdapter over a fixed
 * array of icon faces. The layout, adapter and click listener are all set up in the constructor.
 * Later size changes are passed through to the adapter.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import callara.client.android.petstar.R;

import java.util.Arrays;

public class IconFaceGridView extends FrameLayout {
    
    private IconFaceItem[] mData;
    private OnIconFaceItemClickedListener mOnIconFaceItemClickedListener;
    private IconFaceAdapter mIconFaceAdapter;

    public IconFaceGridView(Context context, IconFaceItem[] data, OnIconFaceItemClickedListener onIconFaceItemClickedListener) {
        super(context);
        mData = data;
        mOnIconFaceItemClickedListener = onIconFaceItemClickedListener;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.petface_grid, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Emoji_GridView);
        // Six columns, one fewer or more than the five-column map face grid, so item widths passed
        // in must be worked out for six.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        recyclerView.setItemAnimator(null);
        // Arrays.asList keeps the array as the backing store, so the adapter's list has a fixed
        // size.
        mIconFaceAdapter = new IconFaceAdapter(Arrays.asList(mData), mOnIconFaceItemClickedListener);
        recyclerView.setAdapter(mIconFaceAdapter);
    }
    
    public void setItemSize(int itemWidth, int itemHeight) {
        if (mIconFaceAdapter != null) {
            mIconFaceAdapter.setItemSize(itemWidth, itemHeight);
        }
    }

    public interface OnIconFaceItemClickedListener {
        void onIconFaceItemClicked(IconFaceItem item);
    }
}
