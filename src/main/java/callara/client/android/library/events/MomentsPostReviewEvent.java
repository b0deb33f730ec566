/*
 * Carries a moments post id and a MomentPostReviewBean, both stored as given by the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostReviewBean;

public class MomentsPostReviewEvent {

    public long momentsPostId;
    public MomentPostReviewBean bean;

    public MomentsPostReviewEvent(long momentsPostId, MomentPostReviewBean bean) {
        this.momentsPostId = momentsPostId;
        this.bean = bean;
    }
}
