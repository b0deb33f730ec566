/*
 * Shows the header of a share's detail page: a ShareDetailTitleView filled from a ShareBean, with
 * the share's text below it. The bean comes from the constructor or a later setup call. bind
 * pushes it into the holder's views and routes the title view's two callbacks to the abstract
 * onClickShareTitle and onClickAttention.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.view.ShareDetailTitleView;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarTextView;

public abstract class ShareDetailTitleModel
        extends YCEpoxyModelWithHolder<ShareDetailTitleModel.ShareDetailTitleHolder>
        implements IYCModel<ShareBean> {

    public abstract void onClickAttention(ShareBean shareBean);

    public abstract void onClickShareTitle(ShareBean shareBean);

    private ShareBean mShareBean;

    public ShareDetailTitleModel(ShareBean data) {
        mShareBean = data;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    /**
     * Only replaces the stored bean; the views change on the next bind.
     */
    public void setup(ShareBean data) {
        mShareBean = data;
    }

    @Override
    protected ShareDetailTitleHolder createNewHolder() {
        return new ShareDetailTitleHolder();
    }

    public ShareBean getData() {
        return mShareBean;
    }

    @Override
    public void bind(ShareDetailTitleHolder holder) {
        super.bind(holder);

        holder.shareTitleView.setup(mShareBean);
        holder.shareTitleView.setShareTitleClickListener(new ShareDetailTitleView.OnShareTitleViewListener() {
            @Override
            public void onClickShareTitle(View view) {
                // The qualifier is needed because an unqualified name would resolve inside the
                // listener, whose onClickShareTitle takes a View, so the bean overload would not
                // be found.
                ShareDetailTitleModel.this.onClickShareTitle(mShareBean);
            }

            @Override
            public void onClickAttention(View view) {
                ShareDetailTitleModel.this.onClickAttention(mShareBean);
            }
        });
        // Empty or null content hides the text with GONE so it takes no space; TextUtils.isEmpty
        // treats null as empty.
        if (!TextUtils.isEmpty(mShareBean.getContent())) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(mShareBean.getContent());
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_detail_title_model;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the full span count makes the header fill a whole grid line.
        return totalSpanCount;
    }

    class ShareDetailTitleHolder extends YCEpoxyHolder {
        private ShareDetailTitleView shareTitleView;
        private PetstarTextView contentView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            shareTitleView = (ShareDetailTitleView) itemView.findViewById(R.id.title_layout);
            contentView = (PetstarTextView) itemView.findViewById(R.id.content);
        }
    }
}
