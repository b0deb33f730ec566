/*
 * Answers an ArticleWebModel's lookups against one RaiseArticleBean. Text keys map to the title,
 * the author name or the HTML body, and image and video refs map to the first bean with an equal
 * ref. setup replaces the article, so later lookups read the new one. getAssetsPath gives the base
 * class "article/" as its asset folder.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.app.Activity;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.bean.WebVideoBean;

public class RaiseArticleWebModel extends ArticleWebModel {

    /**
     * The constructor and setup are the only writers of this field. It must hold an article before
     * any lookup runs.
     */
    private RaiseArticleBean mRaiseArticleBean;

    public RaiseArticleWebModel(Activity activity, RaiseArticleBean raiseArticleBean) {
        super(activity);
        mRaiseArticleBean = raiseArticleBean;
    }

    public void setup(RaiseArticleBean raiseArticleBean) {
        mRaiseArticleBean = raiseArticleBean;
    }

    @Override
    protected WebVideoBean onBindVideoKey(String ref) {
        // htmlContent is read here without a null check, so it must be present whenever a video or
        // image ref is looked up.
        if (mRaiseArticleBean.htmlContent.videos == null) {
            return null;
        }

        // This is a linear scan in list order. The first video whose ref equals the given one is
        // returned, and no match gives null. ref itself must be non-null because equals is called
        // on it.
        for (int i = 0; i < mRaiseArticleBean.htmlContent.videos.size(); i++) {
            WebVideoBean video = mRaiseArticleBean.htmlContent.videos.get(i);
            if (ref.equals(video.ref)) {
                return video;
            }
        }
        return null;
    }

    @Override
    protected String onBindDataKey(String key) {
        // Any key that reaches no return statement yields the empty string. That covers "time",
        // unknown keys, and "body" when htmlContent is null.
        if ("title".equals(key)) {
            return mRaiseArticleBean.title;
        } else if ("source".equals(key)) {
            return mRaiseArticleBean.authorName;
        } else if ("time".equals(key)) {
        } else if ("body".equals(key)) {
            if (mRaiseArticleBean.htmlContent != null) {
                return mRaiseArticleBean.htmlContent.body;
            }
        }
        return "";
    }

    @Override
    protected WebImageBean onBindImageKey(String ref) {
        // Missing images are treated like missing videos: a null list or no matching ref returns
        // null.
        if (mRaiseArticleBean.htmlContent.images == null) {
            return null;
        }

        for (int i = 0; i < mRaiseArticleBean.htmlContent.images.size(); i++) {
            WebImageBean image = mRaiseArticleBean.htmlContent.images.get(i);
            if (ref.equals(image.ref)) {
                return image;
            }
        }
        return null;
    }

    @Override
    protected String getAssetsPath() {
        return "article/";
    }
}
