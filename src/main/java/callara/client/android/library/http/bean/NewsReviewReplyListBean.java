/*
 * Holds replyList, a list of NewsReviewReplyBean, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReviewReplyBean;

import java.util.List;

public class NewsReviewReplyListBean extends BasePageBean {
    public List<NewsReviewReplyBean> replyList;
}
