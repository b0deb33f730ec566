/*
 * Adds reviewList, a list of MomentPostReviewBean, to BasePageBean's count and time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostReviewBean;

import java.util.List;

public class GetMomentsPostReviewListBean extends BasePageBean {
    public List<MomentPostReviewBean> reviewList;
}
