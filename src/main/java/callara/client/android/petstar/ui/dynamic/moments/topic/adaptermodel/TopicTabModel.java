/*
 * Draws a full-width, two-tab header for newest and most-liked topics and reports tab taps. A tap
 * only calls the abstract onTopicTabClick with a Type code and does not move the highlight itself.
 * The highlight changes only when switchToNew or switchToHot sets mType, rebinds the current
 * holder if there is one, and logs a statistics event. bind colors the selected tab vi and the
 * other tab c666666.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class TopicTabModel extends YCEpoxyModelWithHolder<TopicTabModel.TopicTagHolder> {

    /**
     * Type codes 1 and 2 are also the values sent with the tab-switch statistics event.
     */
    public static class Type {
        public static final int NEW = 1;
        public static final int HOT = 2;
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Dispatch is by view id. Taps on any other id do nothing.
            switch (v.getId()) {
                case R.id.tab_1:
                    onTopicTabClick(Type.NEW);
                    break;
                case R.id.tab_2:
                    onTopicTabClick(Type.HOT);
                    break;
            }
        }
    };
    /**
     * Starts at NEW, so the first bind highlights the left tab.
     */
    private int mType = Type.NEW;

    @Override
    protected TopicTagHolder createNewHolder() {
        return new TopicTagHolder();
    }

    @Override
    public void bind(TopicTabModel.TopicTagHolder holder) {
        super.bind(holder);

        Context context = holder.leftTextView.getContext();
        holder.leftTextView.setTextColor(context.getResources().getColor(mType == Type.NEW ? R.color.vi : R.color.c666666));
        holder.rightTextView.setTextColor(context.getResources().getColor(mType == Type.HOT ? R.color.vi : R.color.c666666));

        holder.leftTextView.setOnClickListener(mClickListener);
        holder.rightTextView.setOnClickListener(mClickListener);
    }

    public void switchToNew() {
        mType = Type.NEW;
        // While no holder is bound, only mType changes, and the colors follow at the next bind.
        if (getHolder() != null) {
            bind(getHolder());
        }

        // Logs event 40003007 with 1 for newest. switchToHot logs 2 for most-liked, matching the
        // Type codes.
        UmengStatistics.addStatisticEvent(40003007, 1L);
    }

    public void switchToHot() {
        mType = Type.HOT;
        if (getHolder() != null) {
            bind(getHolder());
        }

        UmengStatistics.addStatisticEvent(40003007, 2L);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_tab_layout;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    public abstract void onTopicTabClick(int type);

    class TopicTagHolder extends YCEpoxyHolder {
        private TextView leftTextView;
        private TextView rightTextView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);

            leftTextView = (TextView) view.findViewById(R.id.tab_1);
            rightTextView = (TextView) view.findViewById(R.id.tab_2);

            // Labels are set once when the views are looked up. bind only recolors them.
            leftTextView.setText(PetStringUtil.getString(R.string.moments_post_list_category_new));
            rightTextView.setText(PetStringUtil.getString(R.string.order_by_like_num_desc));
        }
    }
}
