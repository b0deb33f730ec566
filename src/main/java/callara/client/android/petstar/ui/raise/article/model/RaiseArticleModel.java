/*
 * Binds a RaiseArticleBean into an article list row: title in the skin's news title colour,
 * category name, page-view count and a thumbnail. The bean is set at construction, and update can
 * replace it; the row shows the new bean on its next bind. The holder looks up the four views
 * once, and bind writes to them on every call.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class RaiseArticleModel extends YCEpoxyModelWithHolder<RaiseArticleModel.RaiseArticleHolder>
        implements RaiseMainDecoration.Divider, IYCModel<RaiseArticleBean>, RaiseAdapter.RaiseListModel {

    public static final String TAG = "RaiseArticleModel";

    private RaiseArticleBean mRaiseArticleBean;

    public RaiseArticleModel(RaiseArticleBean articleBean) {
        this.mRaiseArticleBean = articleBean;
    }

    @Override
    public RaiseArticleBean getData() {
        return mRaiseArticleBean;
    }

    public void update(RaiseArticleBean articleBean) {
        mRaiseArticleBean = articleBean;
    }

    @Override
    protected RaiseArticleHolder createNewHolder() {
        return new RaiseArticleHolder();
    }

    @Override
    public void bind(RaiseArticleHolder holder) {
        super.bind(holder);
        // With a null bean, bind leaves every view as it was.
        if (mRaiseArticleBean != null) {
            holder.title.setText(mRaiseArticleBean.title);
            // The colour is looked up again on each bind, so a skin change appears the next time
            // the row is bound; the resource colour is the fallback.
            holder.title.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
            holder.categoryName.setText(mRaiseArticleBean.categoryName);
            // Category 2 hides the page-view count; every other category shows it.
            if (mRaiseArticleBean.categoryId == 2) {
                holder.pages.setVisibility(View.GONE);
            } else {
                holder.pages.setVisibility(View.VISIBLE);
                holder.pages.setText(String.valueOf(mRaiseArticleBean.pageViews));
            }
            // The raw image value first goes through getWebP160PicUrl, and the resulting string is
            // then parsed into the Uri the image view loads.
            holder.image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mRaiseArticleBean.image)));
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_article_layout;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    class RaiseArticleHolder extends YCEpoxyHolder {
        FixedTextView title;
        FixedTextView categoryName;
        FixedTextView pages;
        FrescoImageView image;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            title = (FixedTextView) itemView.findViewById(R.id.title);
            categoryName = (FixedTextView) itemView.findViewById(R.id.category_name);
            pages = (FixedTextView) itemView.findViewById(R.id.page_views);
            image = (FrescoImageView) itemView.findViewById(R.id.image);
        }
    }
}
