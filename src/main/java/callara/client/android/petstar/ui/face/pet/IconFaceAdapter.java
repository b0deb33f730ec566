/*
 * Binds IconFaceItem entries to grid cells that show each item's name as emoji text, and forwards
 * clicks on non-null items to a listener. Cell size lives in two fields; setItemSize updates them,
 * flooring the height at 32 dp, then rebinds every cell. Each new cell takes the current size as
 * its layout params, so cells created before any setItemSize call start at a width and height of
 * 0.
 */
package callara.client.android.petstar.ui.face.pet;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.emoji.EmojiconTextView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

class IconFaceAdapter extends CommonRcvAdapter<IconFaceItem> {
    
    private IconFaceGridView.OnIconFaceItemClickedListener mOnIconFaceItemClickedListener;
    private int mItemWidth;
    private int mItemHeight;

    protected IconFaceAdapter(List<IconFaceItem> data, IconFaceGridView.OnIconFaceItemClickedListener onIconFaceItemClickedListener) {
        super(data);
        mOnIconFaceItemClickedListener = onIconFaceItemClickedListener;
    }

    @Override
    public AdapterItem<IconFaceItem> onCreateItem(int viewType) {
        return new AdapterItem<IconFaceItem>() {
            
            EmojiconTextView icon;

            @Override
            public int getLayoutResId() {
                return R.layout.petface_item;
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);
                root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
                // The root of the item layout is cast directly, so that layout's root view must be
                // an EmojiconTextView.
                icon = (EmojiconTextView) root;
                // The icon size is fixed at 32 dp, the same value used as the height floor in
                // setItemSize, so an icon always fits within a cell's height.
                icon.setIconSize(ScreenUtils.dp2px(BaseApplication.app, 32));
            }
            
            @Override
            public void onUpdateViews(IconFaceItem item, int position) {
                super.onUpdateViews(item, position);
                if (item != null) {
                    icon.setText(item.name);
                } else {
                    // Clearing the text stops a recycled cell that shows a null entry from keeping
                    // an earlier face.
                    icon.setText(null);
                }
            }

            @Override
            public void onClickItem(IconFaceItem item, int position) {
                if (item != null && mOnIconFaceItemClickedListener != null) {
                    mOnIconFaceItemClickedListener.onIconFaceItemClicked(item);
                }
            }

            // Long clicks have no effect.
            @Override
            public void onLongClickItem(IconFaceItem item, int position) {
                
            }
        };
    }

    public void setItemSize(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        // If 32 dp converts to 64 px, a requested height of 50 becomes 64. Unlike the map adapter,
        // onUpdateViews does not reapply the size, so this rebind changes only cells whose layout
        // params are created after the call.
        mItemHeight = Math.max(itemHeight, ScreenUtils.dp2px(BaseApplication.app, 32));
        notifyDataSetChanged();
    }

}
