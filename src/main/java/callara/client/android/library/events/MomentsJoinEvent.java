/*
 * Carries a MomentBean together with an int post count, both set by the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentBean;

public class MomentsJoinEvent {

    public MomentBean moments;
    public int postCount;

    public MomentsJoinEvent(MomentBean moments, int postCount) {
        this.moments = moments;
        this.postCount = postCount;
    }
}
