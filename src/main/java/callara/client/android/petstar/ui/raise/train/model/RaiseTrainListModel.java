/*
 * Row model for one training topic: it passes the topic's articles to RaiseTrainModel, hides the
 * more view, shows the topic name as the title and leaves onClickMore empty. The topic must be
 * non-null, since the constructor reads its articles.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.view.View;

import callara.client.android.library.bean.RaiseTrainTopicBean;

public abstract class RaiseTrainListModel extends RaiseTrainModel {

    private RaiseTrainTopicBean mTopicBean;

    public RaiseTrainListModel(RaiseTrainTopicBean topicBean) {
        super(topicBean.articles);
        mTopicBean = topicBean;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        holder.mMoreView.setVisibility(View.GONE);
        if (model != null) {
            holder.mTitleView.setText(mTopicBean.topicName);
        }
    }

    @Override
    public void onClickMore() {
    }
}
