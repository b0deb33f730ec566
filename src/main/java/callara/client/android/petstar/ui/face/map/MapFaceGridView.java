/*
 * Wraps a RecyclerView in a five-column grid whose cells come from a MapFaceAdapter over a fixed
 * array of faces. The view inflates its layout and builds the adapter in the constructor, so the
 * data, source bean and click listener must all be passed in at creation. Later size changes are
 * forwarded to the adapter, which rebinds the cells.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.petstar.R;

import java.util.Arrays;

public class MapFaceGridView extends FrameLayout {
    
    private FaceSourceBean mFaceSourceBean;
    private FaceChildBean[] mData;
    private OnMapFaceItemClickedListener mOnMapFaceItemClickedListener;
    private MapFaceAdapter mMapFaceAdapter;
    
    public MapFaceGridView(Context context, FaceSourceBean faceSourceBean, FaceChildBean[] data, OnMapFaceItemClickedListener onMapFaceItemClickedListener) {
        super(context);
        mFaceSourceBean = faceSourceBean;
        mData = data;
        mOnMapFaceItemClickedListener = onMapFaceItemClickedListener;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mapface_grid, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Emoji_GridView);
        // Five columns; with the ten entries a page supplies, this gives two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // With no item animator, the full rebind that a size change triggers redraws the cells
        // without animation.
        recyclerView.setItemAnimator(null);
        // Arrays.asList gives a fixed-size list backed by the array, so the adapter's data cannot
        // grow or shrink.
        mMapFaceAdapter = new MapFaceAdapter(mFaceSourceBean, Arrays.asList(mData), mOnMapFaceItemClickedListener);
        recyclerView.setAdapter(mMapFaceAdapter);
    }
    
    public void setItemSize(int itemWidth, int itemHeight) {
        // The adapter is assigned in initView during construction, so this check only matters if a
        // call reaches the view before that.
        if (mMapFaceAdapter != null) {
            mMapFaceAdapter.setItemSize(itemWidth, itemHeight);
        }
    }

    public interface OnMapFaceItemClickedListener {
        void onMapFaceItemClicked(FaceChildBean item);
    }
}
