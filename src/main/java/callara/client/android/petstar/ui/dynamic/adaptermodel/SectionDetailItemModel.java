/*
 * Shows one article of a section: its title, page-view count and a thumbnail. bind reads the
 * public MomentPostBean and its article. InnerHolder finds the three views once per inflated row.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class SectionDetailItemModel extends YCEpoxyModelWithHolder<SectionDetailItemModel.InnerHolder> {
    public MomentPostBean model;

    public SectionDetailItemModel(MomentPostBean old) {
        model = old;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_detail_article_item;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // If the post or its article is null, nothing is set and a reused row keeps its old
        // content.
        if (model != null && model.article != null) {
            holder.titleView.setText(model.article.title);
            // The count is printed as a plain decimal, so 1234 shows as "1234". The list row
            // instead formats it through LanguageUtil.
            holder.pageView.setText(String.valueOf(model.pageViews));
            // Only the first image is used, passed through ImageDisplayer.getWebP160PicUrl and
            // UriUtils.parseUri. With no images, Uri.EMPTY replaces whatever a reused view showed.
            if (model.article.imageUrls != null && !model.article.imageUrls.isEmpty()) {
                holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.article.imageUrls.get(0).image)));
            } else {
                holder.imgView.setImageURI(Uri.EMPTY);
            }
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView pageView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = (TextView) root.findViewById(R.id.title);
            imgView = (FrescoImageView) root.findViewById(R.id.img);
            pageView = (TextView) root.findViewById(R.id.pageviews);
        }
    }

}
