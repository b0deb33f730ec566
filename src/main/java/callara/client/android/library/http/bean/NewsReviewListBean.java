/*
 * Holds reviewList and hotReviewList, both NewsReviewBean lists, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReviewBean;

import java.util.List;

public class NewsReviewListBean extends BasePageBean {
    public List<NewsReviewBean> reviewList;
    public List<NewsReviewBean> hotReviewList;
}
