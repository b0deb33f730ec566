/*
 * Adds reviewList of BusinessReviewBean to the count and time paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.BusinessReviewBean;

import java.util.List;

public class GetBusinessReviewListBean extends BasePageBean {
    public List<BusinessReviewBean> reviewList;
}
