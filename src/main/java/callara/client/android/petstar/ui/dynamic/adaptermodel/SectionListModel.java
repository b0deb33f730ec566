/*
 * Shows one section in a list: its title, summary, cover image and page views. The SectionBean is
 * set at construction and can be replaced through update. bind reads it and writes to the four
 * views that InnerHolder looks up once per row.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.SectionBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class SectionListModel extends YCEpoxyModelWithHolder<SectionListModel.InnerHolder> {

    public SectionBean model;

    public SectionListModel(SectionBean old) {
        model = old;
    }

    /**
     * Swaps the bean only; the row shows the new data after the next bind.
     */
    public void update(SectionBean newModel) {
        model = newModel;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_list_model_view;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null bean leaves all four views as they were last bound.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
            // The cover URL goes through ImageDisplayer.getWebPPicUrl. Unlike the article row,
            // there is no separate branch for a missing image.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)));
            // The count goes through LanguageUtil.getUnitString rather than String.valueOf.
            holder.pageView.setText(LanguageUtil.getUnitString(model.pageViews));
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView summaryView;
        private TextView pageView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = (TextView) root.findViewById(R.id.title);
            imgView = (FrescoImageView) root.findViewById(R.id.img);
            summaryView = (TextView) root.findViewById(R.id.summary);
            pageView = (TextView) root.findViewById(R.id.page_views);
        }
    }

}
