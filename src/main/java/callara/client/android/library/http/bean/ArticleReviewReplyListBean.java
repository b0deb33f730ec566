/*
 * Keeps replies in replyList and returns that same list from getPageBeanList, overriding PageBean.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class ArticleReviewReplyListBean extends PageBean<ArticleReviewReplyBean> {
    public List<ArticleReviewReplyBean> replyList;

    @Override
    public List<ArticleReviewReplyBean> getPageBeanList() {
        return replyList;
    }
}
