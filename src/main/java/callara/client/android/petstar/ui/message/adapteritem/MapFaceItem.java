/*
 * Defines an adapter item over FaceSourceBean that returns 0 as its layout resource id and leaves
 * its click and long-click handlers empty.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * 地图表情
 */
public class MapFaceItem extends AdapterItem<FaceSourceBean> {

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void onClickItem(FaceSourceBean model, int position) {
    }

    @Override
    public void onLongClickItem(FaceSourceBean model, int position) {
    }
}
