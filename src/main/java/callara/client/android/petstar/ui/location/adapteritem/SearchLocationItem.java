/*
 * Shows a place (POIBean) as a search-result row, with its name as the title and its address as
 * the content. onBindViews finds the two HighlightedTextViews, and onUpdateViews, which needs them
 * bound first, fills them, passing the subclass's getKeyword and the R.color.vi color when a
 * keyword exists.
 */
package callara.client.android.petstar.ui.location.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.POIBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.HighlightedTextView;

public abstract class SearchLocationItem extends AdapterItem<POIBean> {
    public HighlightedTextView title;
    public HighlightedTextView content;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        title = (HighlightedTextView) view.findViewById(R.id.search_item_view_name);
        content = (HighlightedTextView) view.findViewById(R.id.search_item_view_content);
    }

    @Override
    public void onUpdateViews(POIBean poi, int i) {
        super.onUpdateViews(poi, i);
        String keyword = getKeyword();
        // Highlight the search keyword when there is one
        if (!TextUtils.isEmpty(keyword)) {
            title.setText(poi.name, keyword, ContextCompat.getColor(BaseApplication.app, R.color.vi));
            content.setText(poi.address, keyword, ContextCompat.getColor(BaseApplication.app, R.color.vi));
        } else {
            title.setText(poi.name);
            content.setText(poi.address);
        }
    }

    /**
     * Asked once per row update, so the current search text is used every time rows are updated.
     */
    public abstract String getKeyword();

    @Override
    public int getLayoutResId() {
        return R.layout.item_location_search_result_list;
    }

    @Override
    public void onClickItem(POIBean poi, int i) {

    }

    @Override
    public void onLongClickItem(POIBean poi, int i) {

    }
}
