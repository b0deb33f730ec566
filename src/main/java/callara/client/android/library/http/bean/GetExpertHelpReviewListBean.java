/*
 * Extends paging with three separate lists of ExpertHelpReviewBean, acceptedReviews, hotReviews
 * and reviewList, each filled and read on its own.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewBean;

import java.util.List;

public class GetExpertHelpReviewListBean extends BasePageBean {
    public List<ExpertHelpReviewBean> acceptedReviews;
    public List<ExpertHelpReviewBean> hotReviews;
    public List<ExpertHelpReviewBean> reviewList;
}
