/*
 * Renders one article row in a topic's detail list from a RaiseArticleBean: title, category name,
 * page-view count and a thumbnail. The holder finds the four views once in bindView, and bind
 * copies the bean's fields into them.
 */
package callara.client.android.petstar.ui.raise.topic.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class TopicDetailItemModel extends YCEpoxyModelWithHolder<TopicDetailItemModel.InnerHolder> {
    public TopicDetailItemModel(RaiseArticleBean model) {
        this.model = model;
    }

    public RaiseArticleBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        // With a null bean, a recycled row keeps its previous content.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.categoryView.setText(model.categoryName);
            // String.valueOf turns the count into text; if pageViews is an int, passing it
            // directly to setText would be read as a string resource id.
            holder.pageView.setText(String.valueOf(model.pageViews));
            // The thumbnail uses a different ImageDisplayer URL helper from the topic list row's
            // image.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.image)));
        }
    }

    @Override
    protected int getDefaultLayout() {

        return R.layout.raise_topic_detail_item_model;
    }

    class InnerHolder extends YCEpoxyHolder {

        private TextView titleView;
        private FrescoImageView imgView;
        private TextView categoryView;
        private TextView pageView;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imgView = (FrescoImageView) itemView.findViewById(R.id.img);
            categoryView = (TextView)itemView.findViewById(R.id.category);
            pageView = (TextView)itemView.findViewById(R.id.pageviews);
        }
    }
}
