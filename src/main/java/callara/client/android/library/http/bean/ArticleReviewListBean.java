/*
 * Stores reviews in reviewList and returns that same list from getPageBeanList, overriding
 * PageBean.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class ArticleReviewListBean extends PageBean<ArticleReviewBean> {
    public List<ArticleReviewBean> reviewList;

    @Override
    public List<ArticleReviewBean> getPageBeanList() {
        return reviewList;
    }
}
