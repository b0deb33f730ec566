/*
 * Shows a topic search result: its title with every '#' removed, and its content with newlines
 * filtered out. A null model leaves the previous text in place. Clicks do nothing here.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.StringUtils;

public abstract class MomentSearchTopicItem extends AdapterItem<TopicBean> {

    public TextView mTvTitle;
    public TextView mTvContent;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = root.findViewById(R.id.title);
        mTvContent = root.findViewById(R.id.content);
    }

    @Override
    public void onUpdateViews(TopicBean model, int position) {
        super.onUpdateViews(model, position);
        if(model != null){
            // Removes every '#' in the title, so "#cats#" is shown as "cats".
            mTvTitle.setText(model.title.replaceAll("#",""));
            mTvContent.setText(StringUtils.filterNewline(model.content));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.moment_search_topic_item_view;
    }

    @Override
    public void onClickItem(TopicBean model, int position) {
    }

    @Override
    public void onLongClickItem(TopicBean model, int position) {

    }


}
