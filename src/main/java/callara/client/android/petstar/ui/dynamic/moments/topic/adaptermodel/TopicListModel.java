/*
 * Fills a topic list row with the topic's icon, title, heat count and post count. The holder looks
 * its views up once in bindView, and bind copies values from the public bean into them. Both
 * counts pass through LanguageUtil.getUnitString before display.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class TopicListModel extends YCEpoxyModelWithHolder<TopicListModel.InnerHolder> {

    /**
     * Public and read only at bind, so a new bean set here shows after the next bind.
     */
    public TopicDetailBean model;

    public TopicListModel(TopicDetailBean model) {
        this.model = model;
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.topic_list_model_view;
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView iconView;
        private TextView hotCountView;
        private TextView topicCountView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            titleView = (TextView) view.findViewById(R.id.title);
            iconView = (FrescoImageView) view.findViewById(R.id.icon);
            hotCountView = (TextView) view.findViewById(R.id.hot_count);
            topicCountView = (TextView) view.findViewById(R.id.topic_count);
        }
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A missing bean or topic leaves the row's views as they were.
        if (model == null || model.topic == null) {
            return;
        }
        // The icon URL is converted by getWebP160PicUrl and parsed into a Uri for the
        // FrescoImageView.
        holder.iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.topic.icon)));
        holder.titleView.setText(model.topic.title);
        // Heat comes from activityCount and the topic count from postCount, each formatted by
        // getUnitString.
        holder.hotCountView.setText(LanguageUtil.getUnitString(model.activityCount));
        holder.topicCountView.setText(LanguageUtil.getUnitString(model.postCount));
    }
}
