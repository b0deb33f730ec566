/*
 * Binds one article row: title, category name, a thumbnail and a divider line whose visibility the
 * subclass decides through isShowLine. The view count is written into its text view, but that view
 * is always hidden.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ArticleListItemModel extends YCEpoxyModelWithHolder<ArticleListItemModel.InnerHolder> {
    public RaiseArticleBean model;

    public ArticleListItemModel(RaiseArticleBean model) {
        this.model = model;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_topic_detail_item_model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null article nothing is set, so the views keep the values of the row they last
        // showed.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.categoryView.setText(model.categoryName);
            holder.pageView.setText(String.valueOf(model.pageViews));
            holder.pageView.setVisibility(View.GONE);
            // The stored image address is first passed through ImageDisplayer.getWebP160PicUrl and
            // then parsed into a Uri for the Fresco view.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.image)));
            // Evaluated again on every bind, so the divider follows the subclass answer for each
            // row.
            holder.lineView.setVisibility(isShowLine() ? View.VISIBLE : View.GONE);
        }
    }

    public abstract boolean isShowLine();

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView categoryView;
        private TextView pageView;
        private View lineView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imgView = (FrescoImageView) itemView.findViewById(R.id.img);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            pageView = (TextView) itemView.findViewById(R.id.pageviews);
            lineView = itemView.findViewById(R.id.line);
        }
    }
}
