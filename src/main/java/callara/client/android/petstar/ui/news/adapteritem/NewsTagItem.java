/*
 * Renders a section header row above a group of comments, choosing between the "hot" and the "new"
 * label from the model's tag value. The divider line is hidden as soon as the views are bound, and
 * clicks on the row are ignored.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.view.View;

import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CommentTagTextView;

public class NewsTagItem extends AdapterItem<NewsReviewBean> {

    public CommentTagTextView mTagTextView;
    public View headLine;

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);

        mTagTextView = (CommentTagTextView) convertView.findViewById(R.id.tv_tag);
        headLine = convertView.findViewById(R.id.head_line);

        headLine.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateViews(NewsReviewBean model, int position) {
        super.onUpdateViews(model, position);

        // Only tag values 11 (hot) and 10 (new) are handled; any other value leaves the label
        // exactly as the recycled view last showed it.
        if (model.tag == 11){
            mTagTextView.setHot(PetStringUtil.getString(R.string.hot_review), R.drawable.help_detail_line_separation_hot_icon);
        }else if (model.tag == 10){
            mTagTextView.setNew(PetStringUtil.getString(R.string.party_new_review_title), R.drawable.ic_new);
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.new_detail_hot_tag_item;
    }

    @Override
    public void onClickItem(NewsReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {
    }
}
