/*
 * Adds a reviews list to the count and time paging fields of BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptMateReviewBean;

import java.util.List;

public class AdoptMateReviewListBean extends BasePageBean {
    public List<AdoptMateReviewBean> reviews;
}
