/*
 * Shows one topic in the raise list as a title, a summary and an image, all taken from a
 * RaiseTopicBean that update may replace. bind copies those three fields into the holder's views,
 * and getData returns the same bean to callers working through the IYCModel interface.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class RaiseTopicHomeModel extends YCEpoxyModelWithHolder<RaiseTopicHomeModel.InnerHolder> implements RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space, RaiseMainDecoration.Extra, IYCModel<RaiseTopicBean> {

    public static final String TAG = "RaiseTopicModel";
    /**
     * Public and mutable; update replaces it, and the change becomes visible only on the next
     * bind.
     */
    public RaiseTopicBean model;

    public RaiseTopicHomeModel(RaiseTopicBean model){
        this.model = model;
    }


    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public void update(RaiseTopicBean model) {
        this.model = model;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null model nothing is set, so a reused holder keeps the previous topic's title,
        // summary and image.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
            // The stored image value is passed through ImageDisplayer.getWebPPicUrl and then
            // parsed into a Uri for the image view.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)));
        }
    }

    @Override
    public RaiseTopicBean getData() {
        return model;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_home_topic_item;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    class InnerHolder extends YCEpoxyHolder {

        private TextView titleView;
        private FrescoImageView imgView;
        private TextView summaryView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);

            titleView = (TextView) view.findViewById(R.id.title);
            imgView = (FrescoImageView) view.findViewById(R.id.img);
            summaryView = (TextView) view.findViewById(R.id.summary);
        }
    }
}
