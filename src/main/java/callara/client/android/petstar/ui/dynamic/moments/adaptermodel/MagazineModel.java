/*
 * Renders one news bean as a list row with a title colored by read state, a mark text and a
 * picture whose URL ImageDisplayer builds for the SS300 size. The public updateReadState reuses
 * the same coloring as bind, so a caller can refresh the read color on its own without resetting
 * the text or the image.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

public class MagazineModel extends YCEpoxyModelWithHolder<MagazineModel.MagazineHolder> {

    private NewsBean model;
    public MagazineModel(NewsBean bean) {
        model = bean;
    }

    @Override
    protected MagazineHolder createNewHolder() {
        return new MagazineHolder();
    }

    @Override
    public void bind(MagazineHolder holder) {
        super.bind(holder);
        // The color is set before the text; the holder here is non-null, so the private overload
        // always applies a color.
        updateReadState(holder);
        holder.mTvTitle.setText(model.title);
        holder.mTvTime.setText(model.showMark);
        // An empty bigImage makes no image request, so the picture view is cleared.
        if (!StringUtils.isEmpty(model.bigImage)) {
            holder.mNewsPic.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.bigImage)));
        } else {
            holder.mNewsPic.setImageURI((Uri) null);
        }
    }

    /**
     * Lets a caller recolor the title after changing model.isRead without a full rebind; with no
     * holder attached it does nothing.
     */
    public void updateReadState() {
        MagazineHolder holder = getHolder();
        updateReadState(holder);
    }

    /**
     * Gets the title color from SkinManager by key, passing the matching color resource as the
     * second argument; read items use the read key and others the normal title key.
     */
    private void updateReadState( MagazineHolder holder) {
        if (holder != null) {
            if (model.isRead) {
                holder.mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
            } else {
                holder.mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
            }
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_news_magazine;
    }

    static class MagazineHolder extends YCEpoxyHolder {

        private TextView mTvTitle;
        private FrescoImageView mNewsPic;
        private TextView mTvTime;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_news_title);
            mNewsPic = itemView.findViewById(R.id.img_pic);
            mTvTime = itemView.findViewById(R.id.tv_mark);
            // Sets the picture's aspect ratio to 0.7 once per holder, so every row bound to it
            // keeps the same image shape.
            mNewsPic.setAspectRatio(0.7f);
        }
    }
}
