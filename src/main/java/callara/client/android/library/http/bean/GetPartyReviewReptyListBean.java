/*
 * Holds replyList, a list of PartyReviewReplyBean items, alongside whatever BasePageBean
 * contributes.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewReplyBean;

import java.util.List;

public class GetPartyReviewReptyListBean extends BasePageBean {
    public List<PartyReviewReplyBean> replyList;
}
