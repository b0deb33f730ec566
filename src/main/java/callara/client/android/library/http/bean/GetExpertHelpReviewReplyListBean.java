/*
 * Adds replyList of ExpertHelpReviewReplyBean to BasePageBean, where ArticleReviewReplyListBean
 * builds on PageBean instead.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewReplyBean;

import java.util.List;

public class GetExpertHelpReviewReplyListBean extends BasePageBean {
    public List<ExpertHelpReviewReplyBean> replyList;
}
