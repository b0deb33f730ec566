/*
 * Shows up to three recommended posts in fixed slots, each with a thumbnail, text and click
 * target. The holder fills three parallel arrays of slot layouts, text views and images from
 * index-aligned id arrays. bind walks those slots, filling slot i from list entry i and hiding
 * slots past the end of the list. Clicks go to the abstract onClickItem with the post of that
 * slot.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.LinkedList;

public abstract class MomentPostRecommendModel extends YCEpoxyModelWithHolder<MomentPostRecommendModel.RecommendHolder> implements IYCModel<LinkedList<MomentPostBean>> {

    /**
     * Posts in display order; only the first three are ever shown.
     */
    private LinkedList<MomentPostBean> recommendList;

    public MomentPostRecommendModel(LinkedList<MomentPostBean> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    protected RecommendHolder createNewHolder() {
        return new RecommendHolder();
    }

    @Override
    public void bind(RecommendHolder holder) {
        super.bind(holder);
        // With a null or empty list, bind returns before touching any slot, so the slots keep
        // whatever state they already had.
        if (recommendList == null || recommendList.isEmpty()) return;

        for (int i=0; i<holder.mLayouts.length; i++) {
            if (i > 2) continue;

            // A list of two posts fills slots 0 and 1 and hides slot 2, clearing its click
            // handler.
            if (i < recommendList.size()) {
                holder.mLayouts[i].setVisibility(View.VISIBLE);
                final MomentPostBean momentPost = recommendList.get(i);
                // A null entry leaves its slot visible but does not refresh its text, image or
                // listener.
                if (momentPost != null) {
                    if (momentPost.topics != null && !momentPost.topics.isEmpty()) {
                        // Topic titles are joined with no separator and placed before the body, so
                        // topics "A" and "B" with content "hi" give "ABhi".
                        String topicStr = "";
                        for (TopicBean topic : momentPost.topics) {
                            topicStr += topic.title;
                        }
                        holder.mContents[i].setText(topicStr + momentPost.content);
                    } else {
                        holder.mContents[i].setText(momentPost.content);
                    }

                    // The thumbnail uses the S100 URL of the post's first image.
                    holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(momentPost.getImages().get(0).image)));

                    holder.mLayouts[i].setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            onClickItem(momentPost);
                        }
                    });
                }
            } else {
                holder.mLayouts[i].setVisibility(View.GONE);
                holder.mLayouts[i].setOnClickListener(null);
            }
        }
    }

    /**
     * Called with the post shown in the clicked slot.
     */
    public abstract void onClickItem(MomentPostBean post);

    @Override
    public LinkedList<MomentPostBean> getData() {
        return recommendList;
    }

    public void setup(LinkedList<MomentPostBean> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_detail_recommend_post_item;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    class RecommendHolder extends YCEpoxyHolder {

        private View[] mLayouts = new View[3];
        private TextView[] mContents = new TextView[3];
        private FrescoImageView[] mIcons = new FrescoImageView[3];

        /**
         * Each id array lines up with the view array of the same kind, so index i in all of them
         * refers to one slot.
         */
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3};
        private int[] mContentIds = new int[]{R.id.content1, R.id.content2, R.id.content3};
        private int[] mLayoutIds = new int[]{R.id.item_layout_1, R.id.item_layout_2, R.id.item_layout_3};

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            for (int i=0; i<mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) itemView.findViewById(mIconIds[i]);
            }

            for (int i=0; i<mContentIds.length; i++) {
                mContents[i] = (TextView) itemView.findViewById(mContentIds[i]);
            }

            for (int i=0; i<mLayoutIds.length; i++) {
                mLayouts[i] = itemView.findViewById(mLayoutIds[i]);
            }
        }
    }

}
