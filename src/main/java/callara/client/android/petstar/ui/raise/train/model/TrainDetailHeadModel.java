/*
 * Epoxy model for the top of a training detail screen, filling title, star level and summary from
 * one article. setup only replaces the stored article, so the views show it at the next bind. A
 * null article leaves the views as they were.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.RaiseStarsView;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class TrainDetailHeadModel extends YCEpoxyModelWithHolder<TrainDetailHeadModel.InnerHolder> {

    public RaiseArticleBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public TrainDetailHeadModel(RaiseArticleBean model) {
        this.model = model;
    }

    public void setup(RaiseArticleBean item) {
        this.model = item;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (model != null) {
            holder.mTitleView.setText(model.title);
            holder.mStarsView.setStars(model.starLevel);
            holder.mSummaryView.setText(model.summary);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.train_detail_top_model;
    }

    /**
     * Holds the views looked up once in bindView, so each bind only sets their content.
     */
    class InnerHolder extends YCEpoxyHolder {
        private TextView mTitleView;
        private FrescoImageView mImgView;
        private RaiseStarsView mStarsView;
        private TextView mSummaryView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mStarsView = (RaiseStarsView) itemView.findViewById(R.id.starsview);
            mSummaryView = (TextView) itemView.findViewById(R.id.summary);
        }
    }
}
