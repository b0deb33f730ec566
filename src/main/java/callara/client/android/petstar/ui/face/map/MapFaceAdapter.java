/*
 * Shows one page of face thumbnails as grid cells, each with an image and a name taken from a
 * FaceChildBean. The thumbnail URI comes from the logged-in account's face map store, looked up
 * with the shared FaceSourceBean and the cell's entry. Cell size is held in two fields that
 * setItemSize updates before rebinding every cell, and each cell applies them when created and
 * again on every update. Null entries draw an empty cell and ignore clicks, while clicks on real
 * entries go to the listener.
 */
package callara.client.android.petstar.ui.face.map;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

class MapFaceAdapter extends CommonRcvAdapter<FaceChildBean> {
    
    /**
     * Source bean passed with every entry to the thumbnail lookup, so all cells of one adapter
     * share a single source.
     */
    private FaceSourceBean mFaceSourceBean;
    private MapFaceGridView.OnMapFaceItemClickedListener mOnMapFaceItemClickedListener;
    private int mItemWidth;
    private int mItemHeight;
    
    protected MapFaceAdapter(FaceSourceBean faceSourceBean, List<FaceChildBean> data, 
            MapFaceGridView.OnMapFaceItemClickedListener onMapFaceItemClickedListener) {
        super(data);
        this.mFaceSourceBean = faceSourceBean;
        this.mOnMapFaceItemClickedListener = onMapFaceItemClickedListener;
    }

    /**
     * Both values are read by every cell on each bind, so a call here resizes existing cells as
     * well as new ones.
     */
    public void setItemSize(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        // The height is floored at 28 dp in pixels; if that converts to 56 px, a request of 40
        // becomes 56, while a request of 80 stays 80.
        mItemHeight = Math.max(itemHeight, ScreenUtils.dp2px(BaseApplication.app, 28));
        // Forces onUpdateViews on all bound cells, which is where the new size reaches views
        // created earlier.
        notifyDataSetChanged();
    }
    
    @Override
    public AdapterItem<FaceChildBean> onCreateItem(int viewType) {
        return new AdapterItem<FaceChildBean>() {
            
            private FrescoImageView icon;
            private TextView name;
            private View itemView;

            @Override
            public int getLayoutResId() {
                return R.layout.mapface_item;
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);
                // Cells created before any setItemSize call get a width and height of 0 here until
                // the next update.
                root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
                itemView = root;
                icon = (FrescoImageView) root.findViewById(R.id.icon);
                name = (TextView) root.findViewById(R.id.name);
                icon.setAspectRatio(1);
            }
            
            @Override
            public void onUpdateViews(FaceChildBean item, int position) {
                super.onUpdateViews(item, position);
                // The existing layout params are changed in place, so a recycled cell takes the
                // current size rather than the size it had when created.
                itemView.getLayoutParams().width = mItemWidth;
                itemView.getLayoutParams().height = mItemHeight;
                if (item != null ) {
                    icon.setImageURI(AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager()
                            .getLocalFaceThumb(mFaceSourceBean, item));
                    name.setText(item.name);
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    name.setText(null);
                }
            }

            @Override
            public void onClickItem(FaceChildBean item, int position) {
                if (item != null && mOnMapFaceItemClickedListener != null) {
                    mOnMapFaceItemClickedListener.onMapFaceItemClicked(item);
                }
            }

            // Long clicks have no effect.
            @Override
            public void onLongClickItem(FaceChildBean item, int position) {
                
            }
        };
    }

}
