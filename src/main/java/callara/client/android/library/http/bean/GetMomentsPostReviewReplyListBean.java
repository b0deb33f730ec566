/*
 * Adds replyList of MomentsPostReviewReplyBean to the BasePageBean paging fields.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class GetMomentsPostReviewReplyListBean extends BasePageBean {
    public List<MomentsPostReviewReplyBean> replyList;
}
