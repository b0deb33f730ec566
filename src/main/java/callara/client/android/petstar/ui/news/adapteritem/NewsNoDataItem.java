/*
 * Supplies only the layout for a no-data row typed to NewsReviewBean; it binds no views, and both
 * of its click handlers do nothing.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class NewsNoDataItem extends AdapterItem<NewsReviewBean> {

    @Override
    public int getLayoutResId() {
        return R.layout.news_detail_review_no_data_item;
    }

    @Override
    public void onClickItem(NewsReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {

    }
}
