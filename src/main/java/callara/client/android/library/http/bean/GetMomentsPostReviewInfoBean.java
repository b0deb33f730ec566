/*
 * Pairs one MomentPostBean with one MomentPostReviewBean, the same post-and-review shape as
 * GetHelpReviewInfoBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;

public class GetMomentsPostReviewInfoBean {
    public MomentPostBean post;
    public MomentPostReviewBean review;
}
