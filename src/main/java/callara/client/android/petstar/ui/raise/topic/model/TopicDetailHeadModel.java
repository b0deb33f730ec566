/*
 * Renders the header of a topic's detail list, showing the title and summary of a
 * RaiseTopicDetailBean with no image. The holder finds both text views once in bindView, and bind
 * fills them from the bean.
 */
package callara.client.android.petstar.ui.raise.topic.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class TopicDetailHeadModel extends YCEpoxyModelWithHolder<TopicDetailHeadModel.InnerHolder> {

    public RaiseTopicDetailBean model;

    public TopicDetailHeadModel(RaiseTopicDetailBean model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null bean leaves the header views showing whatever they held before.
        if(model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_detail_top_model;
    }
    
    /**
     * setup can attach the bean after construction, for example once the detail response arrives;
     * it takes effect at the next bind.
     */
    public void setup(RaiseTopicDetailBean model) {
        this.model = model;
    }

    class InnerHolder extends YCEpoxyHolder {

        private TextView titleView;
        private TextView summaryView;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView)itemView.findViewById(R.id.title);
            summaryView = (TextView)itemView.findViewById(R.id.summary);
        }
    }
}
