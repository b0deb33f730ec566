/*
 * Holds two PartyReviewBean lists, with hotReviews kept apart from the ordinary reviewList, on top
 * of BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewBean;

import java.util.List;

public class GetPartyReviewListBean extends BasePageBean {
    public List<PartyReviewBean> hotReviews;
    public List<PartyReviewBean> reviewList;
}
