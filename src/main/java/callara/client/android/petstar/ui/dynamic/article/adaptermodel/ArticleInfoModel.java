/*
 * Binds an article's title and summary into R.layout.article_info_model. The holder looks up the
 * two TextViews once in bindView, and bind copies the current bean's fields into them. setup only
 * swaps the bean, so the caller must notify the adapter afterwards, as the preview activity does
 * with notifyModel.
 */
package callara.client.android.petstar.ui.dynamic.article.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class ArticleInfoModel extends YCEpoxyModelWithHolder<ArticleInfoModel.ArticleInfoModelHolder> {
    public ArticleBean mArticleBean;

    public ArticleInfoModel(ArticleBean bean) {
        this.mArticleBean = bean;
    }

    public void setup(ArticleBean bean) {
        this.mArticleBean = bean;
    }

    @Override
    protected ArticleInfoModelHolder createNewHolder() {
        return new ArticleInfoModelHolder();
    }

    @Override
    public void bind(ArticleInfoModelHolder holder) {
        super.bind(holder);
        // mArticleBean must be non-null by now, because there is no null check.
        holder.title.setText(mArticleBean.title);
        holder.summary.setText(mArticleBean.summary);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.article_info_model;
    }

    class ArticleInfoModelHolder extends YCEpoxyHolder {
        TextView title;
        TextView summary;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
        }
    }
}
