/*
 * Renders one row of the topic list from a RaiseTopicBean. createNewHolder supplies an
 * InnerHolder, whose bindView looks up the title, image and summary views once; bind then copies
 * the bean's fields into those views.
 */
package callara.client.android.petstar.ui.raise.topic.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class RaiseTopicModel extends YCEpoxyModelWithHolder<RaiseTopicModel.InnerHolder>{

    public RaiseTopicBean model;

    public RaiseTopicModel(RaiseTopicBean model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        // With a null bean the views keep whatever text and image a recycled row last had.
        if(model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
            // The image URL is passed through ImageDisplayer's WebP helper before being parsed
            // into a Uri for the Fresco view.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)));
        }

    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_topic_list_item;
    }
    
    /**
     * Only swaps the bean; the views change on the next bind, not immediately.
     */
    public void update(RaiseTopicBean model){
        this.model = model;
    }

    class InnerHolder extends YCEpoxyHolder {

        private TextView titleView;
        private FrescoImageView imgView;
        private TextView  summaryView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView)itemView.findViewById(R.id.title);
            imgView = (FrescoImageView)itemView.findViewById(R.id.img);
            summaryView = (TextView)itemView.findViewById(R.id.summary);
        }
    }
}
