/*
 * Shows one vote card in an Epoxy list. Binding copies the title and chosen option from the post's
 * SelectedToolBean into two TextViews. It also installs an item click that passes the bean's
 * relate type and target id to the subclass through onClickContent. The holder finds its views
 * once, in bindView.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.SelectedToolBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class PostVoteModel extends YCEpoxyModelWithHolder<PostVoteModel.PostVoteHolder> implements IYCModel<MediaBean> {
    /**
     * Typed as MediaBean, but only MomentPostBean values are ever assigned, through the
     * constructor or setup. bind reads the selected tool bean from it.
     */
    private MediaBean mMomentPostBean;

    public PostVoteModel(MomentPostBean momentPostBeans) {
        mMomentPostBean = momentPostBeans;
    }

    @Override
    protected PostVoteHolder createNewHolder() {
        return new PostVoteHolder();
    }

    @Override
    public MediaBean getData() {
        return mMomentPostBean;
    }

    /**
     * Replaces the data; the views change only on the next bind.
     */
    public void setup(MomentPostBean data) {
        mMomentPostBean = data;
    }

    @Override
    public void bind(PostVoteHolder holder) {
        super.bind(holder);
        // With no data, bind leaves the views as they are and sets no click listener.
        if (mMomentPostBean == null) {
            return;
        }
        SelectedToolBean bean = mMomentPostBean.getSelectedToolBean();
        if (bean != null) {
            holder.title.setText(bean.voteName);
            holder.content.setText(bean.seleteItem);

            // The listener captures this bind's bean, so a click reports the ids that were current
            // at bind time.
            setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickContent(bean.toolRelateType, bean.targetId);
                }
            });
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_vote_model;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    public abstract void onClickContent(int toolRelateType, long id);

    class PostVoteHolder extends YCEpoxyHolder {
        private TextView title;
        private TextView content;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            title = (TextView) itemView.findViewById(R.id.title);

            content = (TextView) itemView.findViewById(R.id.content);
        }
    }

}
