/*
 * Fills the ArticleWebModel hooks from one ArticleBean. The template file, asset folder and layout
 * are fixed. The "body" data key yields the decoded HTML body, and image and video keys are
 * matched against each entry's decoded ref. setup only swaps the bean, and the preview activity
 * follows it with notifyModel.
 */
package callara.client.android.petstar.ui.dynamic.article.adaptermodel;

import android.app.Activity;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.bean.WebVideoBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;

public class MomentsArticleWebModel extends ArticleWebModel {
    private ArticleBean mArticleBean;
    public MomentsArticleWebModel(Activity activity, ArticleBean articleBean) {
        super(activity);
        this.mArticleBean = articleBean;
    }

    public void setup(ArticleBean articleBean) {
        this.mArticleBean = articleBean;
    }

    @Override
    protected String onBindDataKey(String dataKey) {
        // Only "body" yields content; any other key, or a null htmlContent, returns "".
        if ("body".equals(dataKey) && mArticleBean.htmlContent != null) {
            return htmlDecode(mArticleBean.htmlContent.body);
        }
        return "";
    }

    @Override
    protected WebImageBean onBindImageKey(String imageKey) {
        // Unlike onBindDataKey, this one needs htmlContent to be non-null.
        if (mArticleBean.htmlContent.images == null) {
            return null;
        }
        // Linear scan where the first match wins. Only the ref is decoded, so a stored ref
        // "a&amp;b" matches the key "a&b", while the key itself is compared as given.
        for (int i = 0; i < mArticleBean.htmlContent.images.size(); i++) {
            WebImageBean imageBean = mArticleBean.htmlContent.images.get(i);
            if (imageKey.equals(htmlDecode(imageBean.ref))) {
                return imageBean;
            }
        }
        return null;
    }

    @Override
    protected WebVideoBean onBindVideoKey(String videoKey) {
        if (mArticleBean.htmlContent.videos == null) {
            return null;
        }
        // Same rule as images: the first entry whose decoded ref equals videoKey is returned.
        for (int i = 0; i < mArticleBean.htmlContent.videos.size(); i++) {
            WebVideoBean videoBean = mArticleBean.htmlContent.videos.get(i);
            if (videoKey.equals(htmlDecode(videoBean.ref))) {
                return videoBean;
            }
        }
        return null;
    }

    /**
     * null becomes "". None of the patterns contain regex metacharacters, so replaceAll matches
     * them literally. "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" ends as "&lt;",
     * not "<".
     */
    public static String htmlDecode(String html) {
        if (html == null) {
            html = "";
        }
        // Each contains check just skips a needless pass; for example, "&lt;b&gt;" becomes "<b>"
        // after the first two steps.
        if (html.contains("&lt;")) {
            html = html.replaceAll("&lt;", "<");
        }
        if (html.contains("&gt;")) {
            html = html.replaceAll("&gt;", ">");
        }
        if (html.contains("&amp;")) {
            html = html.replaceAll("&amp;", "&");
        }
        if (html.contains("&#39;")) {
            html = html.replaceAll("&#39;", "'");
        }
        if (html.contains("&quot;")) {
            html = html.replaceAll("&quot;", "\"");
        }
        return html;
    }

    @Override
    protected String getAssetsPath() {
        return "article/";
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_moments_article_web_layout;
    }

    @Override
    protected String getModelFile() {
        return "model_article.html";
    }
}
